/*
 * Extends an app entry with a process id, a memory-usage text and four flags (service, ignored,
 * core, hidden), all false until set. The constructor copies the package name, label and icon from
 * an existing AppItem, so equality and ordering still follow the label.
 */
package org.dalvevel.taskman.model;

public final class ProcessItem extends AppItem {

    private int pid;

    private String memoryText;

    private boolean service = false;

    private boolean ignored = false;

    private boolean core = false;

    private boolean hidden = false;

    /**
     * appInfo must not be null, since its three getters are called. The new item holds the same
     * Drawable object as appInfo, and memoryText stays null until setMemoryText is called.
     */
    public ProcessItem(int pid, AppItem appInfo) {
        super(appInfo.getPackageName(), appInfo.getLabel(), appInfo.getIcon());
        this.pid = pid;
    }

    public final void setMemoryText(String memoryText) {
        this.memoryText = memoryText;
    }

    public final void setService(boolean service) {
        this.service = service;
    }

    public final void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public final void setCore(boolean core) {
        this.core = core;
    }

    public final int getPid() {
        return pid;
    }

    public final String getMemoryText() {
        return memoryText;
    }

    public final boolean isService() {
        return service;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isIgnored() {
        return ignored;
    }

    public final boolean isCore() {
        return core;
    }

}
