package com.welrivel.mobileplatform.location;

public class UserProfile {

    @com.google.gson.annotations.SerializedName("zipCode")
    private String zipCode;

    @com.google.gson.annotations.SerializedName("latitude")
    private String latitude;

    @com.google.gson.annotations.SerializedName("longitude")
    private String longitude;

    public String getZipCode() {
        return zipCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
