/*
 * Receives the outcome of a background task; ListFilesTask and LoadAppsTask pass their result
 * lists to it from onPostExecute, on the UI thread.
 */
package org.dalvevel.taskman.model;

public interface ResultCallback {

    void onResult(Object result);

}
