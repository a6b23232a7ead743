// Stand-in for the Directions library's Direction (stubs/, see README): one route from the origin
// to the destination.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Direction {
    private final List<Route> routeList;

    public Direction(LatLng origin, LatLng destination) {
        routeList = Collections.singletonList(new Route(new Leg(origin, destination)));
    }

    public boolean isOK() {
        return true;
    }

    public List<Route> getRouteList() {
        return routeList;
    }
}
