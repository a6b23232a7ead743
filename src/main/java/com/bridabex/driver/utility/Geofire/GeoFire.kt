package com.bridabex.driver.utility.Geofire

import com.firebase.geofire.GeoLocation
import com.firebase.geofire.core.GeoHash
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/**
 * Writes a location under databaseReference/<key> as GeoFire lays it out: the geohash "g", the
 * position "l" as [latitude, longitude], and beside them the bearing.
 */
class GeoFire(val databaseReference: DatabaseReference) {

    fun interface CompletionListener {
        fun onComplete(key: String, error: DatabaseError?)
    }

    fun setLocation(key: String, location: GeoLocation, bearing: Float, listener: CompletionListener) {
        val value = mapOf(
            "g" to GeoHash(location).geoHashString,
            "l" to listOf(location.latitude, location.longitude),
            "bearing" to bearing
        )
        databaseReference.child(key).setValue(value) { error, _ -> listener.onComplete(key, error) }
    }
}
