/*
 * Stand-in for the Umeng update SDK: what an update check found, the newest version name.
 */
package com.umeng.update;

public class UpdateResponse {

    public final String version;

    public UpdateResponse(String version) {
        this.version = version;
    }
}
