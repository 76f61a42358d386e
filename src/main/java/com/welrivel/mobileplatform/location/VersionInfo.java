package com.welrivel.mobileplatform.location;

public class VersionInfo {

    @com.google.gson.annotations.SerializedName("versionNumber")
    private String versionNumber;

    /**
     * Primitive, so it reads false until assigned, whereas the String fields read null.
     */
    @com.google.gson.annotations.SerializedName("mandatoryUpgrade")
    private boolean mandatoryUpgrade;

    @com.google.gson.annotations.SerializedName("storeUrl")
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
