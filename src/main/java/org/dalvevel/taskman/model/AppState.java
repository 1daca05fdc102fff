/*
 * Serializable snapshot of a process list and a free-memory text, starting as an empty list and
 * "0M"; toString reports the memory text and the process count.
 */
package org.dalvevel.taskman.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class AppState implements Serializable {

    public ArrayList processes;

    public String freeMemory;

    public AppState() {
        processes = new ArrayList();
        freeMemory = "0M";
    }

    @Override
    public final String toString() {
        return "Info [freeMemory=" + freeMemory + "\nProcess Count=" + processes.size() + "]";
    }

}
