/*
 * A mutable bean for one fix: only the provider is fixed at construction, while place, accuracy
 * and sub type start at zero and are filled in through setters.
 */
package com.amap.location.support.bean.location;

/** One location fix: the provider that gave it ("gps" for the GNSS receiver), its place and sub type. */
public class AmapLocation {
    private final String provider;
    /**
     * Latitude, longitude and accuracy stay 0 until set, so a fix never given them fails
     * LocationFilter.accept, which turns down lat and lon both 0 or accuracy not above 0.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    private int subType;

    public AmapLocation(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Accuracy radius in metres. */
    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public String toString() {
        // For provider gps at 39.9, 116.4 with accuracy 5 this gives gps(39.9,116.4 ±5.0m).
        return provider + "(" + latitude + "," + longitude + " ±" + accuracy + "m)";
    }
}
