package com.welrivel.mobileplatform;

/**
 * Defaults only. MobileApplication.loadMetaData replaces them at startup when the manifest
 * supplies values.
 */
public class SiteConfig {

    /**
     * Default Domain - used when meta-data cannot be found
     */
    public static String subDomain = "www.";
    public static String domain = "autosite.example";

}
