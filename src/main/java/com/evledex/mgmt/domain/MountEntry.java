package com.evledex.mgmt.domain;

/**
 * A row of the mount table: a package name and the shell command that bind-mounts its data.
 */
public final class MountEntry {

    /**
     * Both fields stay null until set, and the getters return them with no defaults.
     */
    private String packageName;
    private String command;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
