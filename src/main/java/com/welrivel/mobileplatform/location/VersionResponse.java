package com.welrivel.mobileplatform.location;

public class VersionResponse {
    @com.google.gson.annotations.SerializedName("versionInfo")
    private VersionInfo versionInfo;

    /**
     * Returns null until versionInfo is assigned; this class offers no setter.
     */
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
