/*
 * Stand-in for the Umeng update SDK: what an update check found, the newest version name and
 * whether it is newer than the running one.
 */
package com.umeng.update;

public class UpdateResponse {

    public final boolean hasUpdate;
    public final String version;

    public UpdateResponse(boolean hasUpdate, String version) {
        this.hasUpdate = hasUpdate;
        this.version = version;
    }
}
