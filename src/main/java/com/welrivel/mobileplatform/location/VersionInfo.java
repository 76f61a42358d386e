package com.welrivel.mobileplatform.location;

public class VersionInfo {

    @com.a.a.a.b(a = "versionNumber")
    private String versionNumber;

    /**
     * Primitive, so it reads false until assigned, whereas the String fields read null.
     */
    @com.a.a.a.b(a = "mandatoryUpgrade")
    private boolean mandatoryUpgrade;

    @com.a.a.a.b(a = "storeUrl")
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
