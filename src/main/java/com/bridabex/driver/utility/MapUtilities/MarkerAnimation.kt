package com.bridabex.driver.utility.MapUtilities

import android.animation.ValueAnimator

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/**
 * Slides a marker from where it stands to a new position along the interpolator's path.
 */
object MarkerAnimation {
    fun animateMarkerToICS(marker: Marker, finalPosition: LatLng, latLngInterpolator: LatLngInterpolator) {
        val start = marker.position
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            addUpdateListener { marker.position = latLngInterpolator.interpolate(it.animatedFraction, start, finalPosition) }
            start()
        }
    }
}
