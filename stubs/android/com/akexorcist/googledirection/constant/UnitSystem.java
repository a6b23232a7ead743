// Stand-in for the Directions library's unit systems (stubs/, see README).
package com.akexorcist.googledirection.constant;

public class UnitSystem {
    public static final String METRIC = "metric";
}
