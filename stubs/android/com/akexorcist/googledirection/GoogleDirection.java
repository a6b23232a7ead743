// Stand-in for the Directions library and Google's Directions server (stubs/, see README): it
// answers at once with one route of one leg running straight from the origin to the destination.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;
import com.google.android.gms.maps.model.LatLng;

public class GoogleDirection {
    private LatLng origin;
    private LatLng destination;

    public static GoogleDirection withServerKey(String serverKey) {
        return new GoogleDirection();
    }

    public GoogleDirection from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public GoogleDirection to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public GoogleDirection unit(String unit) {
        return this;
    }

    public GoogleDirection transportMode(String transportMode) {
        return this;
    }

    public void execute(DirectionCallback callback) {
        callback.onDirectionSuccess(new Direction(origin, destination), null);
    }
}
