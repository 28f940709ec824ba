package com.hdgq.locationlib.entity;

/**
 * A shipping note as JavaScript sends it and the platform answers it, with the device position the
 * SDK attached.
 */
public class ShippingNoteInfo {
    private String shippingNoteNumber;
    /**
     * Primitive doubles: a note given without a position holds 0.0 here, not an absent value.
     */
    private double longitude;
    private double latitude;

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public void setShippingNoteNumber(String shippingNoteNumber) {
        this.shippingNoteNumber = shippingNoteNumber;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
