/*
 * Response holder with an update flag and a latest version number. updateApp has no setter here
 * and starts false.
 */
package com.fenretec.camera.models;

// Class model response check new version
public final class ResponseCheckNewVersion {
    private boolean updateApp;
    private int lastVersion;

    public final boolean getUpdateApp() {
        return updateApp;
    }

    public final int getLastVersion() {
        return lastVersion;
    }

    public final void setLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }
}
