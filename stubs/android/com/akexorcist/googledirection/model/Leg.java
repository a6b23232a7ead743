// Stand-in for the Directions library's Leg (stubs/, see README): its points run from start to end.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

public class Leg {
    private final ArrayList<LatLng> directionPoint;

    Leg(LatLng start, LatLng end) {
        directionPoint = new ArrayList<>(Arrays.asList(start, end));
    }

    public ArrayList<LatLng> getDirectionPoint() {
        return directionPoint;
    }
}
