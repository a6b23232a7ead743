package com.bridabex.driver.view.activity

import com.google.android.gms.maps.GoogleMap

// No-op: marker clicks are not handled
fun GoogleMap.setOnMarkerClickListener(mapsActivity: MapsActivity) {

}
