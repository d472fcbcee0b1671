// Stand-in for the Umeng update service: the newer version that a check found.
package com.umeng.update;

public class UpdateResponse {

    public final String version;

    UpdateResponse(String version) {
        this.version = version;
    }
}
