/*
 * Holds version details that Gson fills from the JSON keys versionNumber, mandatoryUpgrade and
 * storeUrl, and exposes them through getters.
 */
package com.welrivel.mobileplatform.location;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("versionNumber")
    private String versionNumber;

    /**
     * Gson leaves this false when the key is absent, so a missing flag reads as not mandatory.
     */
    @SerializedName("mandatoryUpgrade")
    private boolean mandatoryUpgrade;

    @SerializedName("storeUrl")
    private String storeUrl;

    public String getVersionNumber() {
        return versionNumber;
    }

    public boolean getMandatoryUpgrade() {
        return mandatoryUpgrade;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

}
