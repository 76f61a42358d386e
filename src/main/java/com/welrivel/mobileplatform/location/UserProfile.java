/*
 * Gson-mapped reply of the ZIP lookup: the zipCode, latitude and longitude JSON fields fill the
 * matching private fields, read back through getters, with coordinates kept as strings.
 */
package com.welrivel.mobileplatform.location;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("zipCode")
    private String zipCode;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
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
