/*
 * Mutable holder pairing a ZIP code with a latitude and longitude, any of which may be null, and
 * producing a multi-line text form.
 */
package com.welrivel.mobileplatform.location;

public class ZipLocation {

    /**
     * Boxed, so an unset coordinate reads as null rather than 0.0.
     */
    private Double latitude;
    private Double longitude;
    private String zipCode;

    public String getZipCode() { return zipCode; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public void setZipCode(String zip) {
        zipCode = zip;
    }
    public Double getLatitude() {
        return latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        String lineSeperator = System.getProperty("line.separator");
        String locationString = "";

        // Each field gets its own line using the platform separator; a null field prints as the
        // text null, e.g. " ZIP Code: null".
        locationString += this.getClass().getName() + " Object {" + lineSeperator;
        locationString += " ZIP Code: " + getZipCode() + lineSeperator;
        locationString += " Latitude: " + getLatitude() + lineSeperator;
        locationString += " Longitude: " + getLongitude() + lineSeperator;
        locationString += "}";

        return locationString;
    }
}
