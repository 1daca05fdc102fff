package org.dalvevel.taskman.model;

/**
 * A running process or service by package name. Equal by package name, so a package listed by
 * both a service and an app process appears once.
 */
public final class RunningProcess {

    private int pid;

    private String packageName;

    private boolean service;

    public RunningProcess(int pid, String packageName, boolean service) {
        this.pid = pid;
        this.packageName = packageName;
        this.service = service;
    }

    public final int getPid() {
        return pid;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final boolean isService() {
        return service;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof RunningProcess
                && packageName.equals(((RunningProcess) obj).packageName);
    }

    @Override
    public final int hashCode() {
        return packageName.hashCode();
    }
}
