// Stand-in for the Directions library's Route (stubs/, see README).
package com.akexorcist.googledirection.model;

import java.util.Collections;
import java.util.List;

public class Route {
    private final List<Leg> legList;

    Route(Leg leg) {
        legList = Collections.singletonList(leg);
    }

    public List<Leg> getLegList() {
        return legList;
    }
}
