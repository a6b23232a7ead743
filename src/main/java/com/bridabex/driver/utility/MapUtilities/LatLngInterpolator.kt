package com.bridabex.driver.utility.MapUtilities

import com.google.android.gms.maps.model.LatLng

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Gives the position at a fraction (0 to 1) of the way from one position to another.
 */
interface LatLngInterpolator {
    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    /** Moves along the great circle through both positions, as a vehicle on the globe would. */
    class Spherical : LatLngInterpolator {
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
            val from = unitVector(a)
            val to = unitVector(b)
            // the central angle between both points, from the chord between their unit vectors
            val chord = sqrt((0..2).sumOf { (from[it] - to[it]) * (from[it] - to[it]) })
            val angle = 2 * asin(chord / 2)
            if (sin(angle) < 1e-9) return a
            val wa = sin((1 - fraction) * angle) / sin(angle)
            val wb = sin(fraction * angle) / sin(angle)
            val p = DoubleArray(3) { wa * from[it] + wb * to[it] }
            return LatLng(
                Math.toDegrees(atan2(p[2], sqrt(p[0] * p[0] + p[1] * p[1]))),
                Math.toDegrees(atan2(p[1], p[0]))
            )
        }

        private fun unitVector(p: LatLng): DoubleArray {
            val lat = Math.toRadians(p.latitude)
            val lng = Math.toRadians(p.longitude)
            return doubleArrayOf(cos(lat) * cos(lng), cos(lat) * sin(lng), sin(lat))
        }
    }
}
