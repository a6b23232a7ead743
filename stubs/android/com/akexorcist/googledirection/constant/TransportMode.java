// Stand-in for the Directions library's transport modes (stubs/, see README).
package com.akexorcist.googledirection.constant;

public class TransportMode {
    public static final String DRIVING = "driving";
}
