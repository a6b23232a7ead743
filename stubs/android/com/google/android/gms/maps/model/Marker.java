// Stand-in for Google Maps' Marker (stubs/, see README).
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private float rotation;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        rotation = options.rotation;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Null is kept here; the library rejects a null position with IllegalArgumentException.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
