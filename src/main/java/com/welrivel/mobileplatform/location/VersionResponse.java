/*
 * Gson wrapper that maps a response's versionInfo object to VersionInfo; the getter returns null
 * when that key is absent.
 */
package com.welrivel.mobileplatform.location;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {
    @SerializedName("versionInfo")
    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
