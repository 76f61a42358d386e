/*
 * Keeps the latest ZIP location and notifies observers on each update; hasLocation is true only
 * once a non-null ZIP code is stored.
 */
package com.welrivel.mobileplatform.observers;

import com.welrivel.mobileplatform.location.ZipLocation;

import java.util.Observable;

public class LocationObservable extends Observable {
    private ZipLocation location = null;

    public Boolean hasLocation() {
        if (location != null && location.getZipCode() != null) {
            return true;
        }

        return false;
    }

    /**
     * Copies z's fields into the held instance, but observers receive z itself; z must be
     * non-null.
     */
    public void updateLocation(ZipLocation z) {
        if (location == null) {
            location = new ZipLocation();
        }

        location.setLatitude(z.getLatitude());
        location.setLongitude(z.getLongitude());
        location.setZipCode(z.getZipCode());

        // Observable only notifies after setChanged, so this order is required.
        this.setChanged();
        this.notifyObservers(z);
    }
}
