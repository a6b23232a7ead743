/*
 * Shows a driver's live position and a customer's position on a map, draws a driving route between
 * them, and publishes each driver location update to Firebase. onCreate reads the customer's
 * address and coordinates from the launching Intent and configures a high-accuracy location
 * request. onMapReady subscribes to fused location updates when fine location is granted, then
 * setUpMap either asks for the permission or uses the last known location to place markers, fit
 * the camera and request the route. A granted permission result re-enters onMapReady. Each later
 * update flows through onLocationChanged to GeoFire and to the animated driver marker. The map,
 * driver marker and route polyline are kept in fields and reused across these callbacks.
 */
package com.bridabex.driver.view.activity

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.akexorcist.googledirection.DirectionCallback
import com.akexorcist.googledirection.GoogleDirection
import com.akexorcist.googledirection.constant.TransportMode
import com.akexorcist.googledirection.constant.UnitSystem
import com.akexorcist.googledirection.model.Direction
import com.akexorcist.googledirection.util.DirectionConverter
import com.firebase.geofire.GeoLocation
import com.bridabex.driver.R
import com.bridabex.driver.utility.Geofire.GeoFire
import com.bridabex.driver.utility.MapUtilities.LatLngInterpolator
import com.bridabex.driver.utility.MapUtilities.MarkerAnimation
import com.bridabex.driver.utility.baseClass.BaseActivity
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.firebase.database.FirebaseDatabase

/**
 * Implements both map and direction callbacks so the map handle and route results are delivered
 * straight to this activity.
 */
class MapsActivity : BaseActivity(), OnMapReadyCallback,DirectionCallback {
    private lateinit var map: GoogleMap
    var address1 : String? = null
    var address2 : String? = null
    var zipcode : String? = null
    var state : String? = null
    var country : String? = null
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Updates are requested every 2 s but may arrive as often as every 1 s (FASTEST_INTERVAL) when
     * another client already receives faster ones.
     */
    private val INTERVAL = 2000L
    private val FASTEST_INTERVAL = 1000L
    lateinit var geoFire: GeoFire
    /**
     * Assigned only in onLocationChanged, before the GeoFire write whose error callback reads it.
     */
    lateinit var mLastLocation: Location
    lateinit var useraddress:String
    lateinit var userid : String
    /**
     * Stay 0.0 when the Intent has no coordinates, which puts the customer at latitude 0,
     * longitude 0.
     */
    var userlatitude : Double = 0.0
    var userlongitude: Double = 0.0
    private lateinit var usericon: BitmapDescriptor
    lateinit var currentlocationicon: BitmapDescriptor
    lateinit var userlatlng: LatLng
    /**
     * Null until the first successful route; afterwards its points are replaced instead of adding
     * another polyline.
     */
    var mPolyline: Polyline? =null
    /**
     * Shared by setUpMap and updateMarkerPosition; whichever runs first creates the marker and the
     * other reuses it.
     */
    var currentLocMarker: Marker? = null
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // Used as the child key of the Firebase write; the literal text "null" disables writing in
        // udpategeofire.
        userid = SharedHelper.getKey(activity, "user_id")
        findViewById<TextView>(R.id.txt_toolbar).text = getString(R.string.Track_customer)
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener{ onBackPressed() }
        mLocationRequest = LocationRequest()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        val extra = intent
        if(extra != null)
        { useraddress= extra.getStringExtra("address")!!
            userlatitude = extra.getDoubleExtra("latitude",0.0)
            userlongitude = extra.getDoubleExtra("longitude",0.0)
            userlatlng = LatLng(userlatitude,userlongitude)
            println("addresuser $useraddress\\$userlatitude\\$userlongitude")
        }
        currentlocationicon = BitmapDescriptorFactory.fromResource(R.drawable.deliverytruck)
        usericon = BitmapDescriptorFactory.fromResource(R.drawable.user)
        // Only configures mLocationRequest and checks settings; the subscription itself starts in
        // onMapReady, which relies on this configuration.
        startLocationUpdates()

    }
    @SuppressLint("MissingPermission")
    protected fun startLocationUpdates() {

        // Create the location request to start receiving updates
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = INTERVAL
        mLocationRequest.fastestInterval = FASTEST_INTERVAL

        // Create LocationSettingsRequest object using location request
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        val locationSettingsRequest = builder.build()

        // Check whether location settings are satisfied
        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)
    }

    // Forwards each location update to onLocationChanged
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Order matters: mLastLocation is stored first so the GeoFire error callback can read it, then
     * the position is published and the marker moved.
     */
    fun onLocationChanged(location: Location) {
        // New location has now been determined

        mLastLocation = location

        System.out.println("location udpated"+location)
        updatelocationtofirebase(location)
        updateMarkerPosition(location)
    }

    private fun updatelocationtofirebase(location: Location) {
        // Writes under drivers_data/<userid>/accept; a new GeoFire wrapper is built on every
        // update and stored in the geoFire field used below.
        val ref = FirebaseDatabase.getInstance().reference.child("drivers_data")
        val acceptreference = ref.child(userid).child("accept")
        geoFire = GeoFire(acceptreference)
        udpategeofire(location, geoFire)
    }


    private fun udpategeofire(location: Location, geoFire: GeoFire) {
        // Case-insensitive, so "null", "NULL" or "Null" all skip the write.
        if (!userid.equals("null", ignoreCase = true)) {
            println("location which is updated in==>" + location.latitude + "<====>" + location.longitude)
            // Stores coordinates and bearing under the key "location"; the completion listener
            // only logs, so failed writes are not retried.
            this.geoFire.setLocation("location",
                    GeoLocation(location.latitude, location.longitude),
                    location.bearing,
                    GeoFire.CompletionListener { key, error ->
                        if (error != null) {
                            System.err.println("There was an error saving the location to GeoFire: " + mLastLocation.latitude + mLastLocation.longitude)
                        } else {
                            println("OnlineOflline Location saved on server successfully!")
                        }
                    })
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        // Below API 23 the permission is granted at install, and checkSelfPermission says so.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Location updates and map setup start once fine location is granted.
                mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
                map.uiSettings.isZoomControlsEnabled = true
                map.setOnMarkerClickListener( this)
            }
            // Without the permission this asks for it; the answer comes back to onRequestPermissionsResult.
            setUpMap()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted first result re-enters onMapReady; a denial leaves the map without
        // location features. map is already set, since the request is issued only from setUpMap.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) onMapReady(map)
    }

    override fun onDestroy() {
        // Stops the callback so no further updates reach the map or Firebase after the activity is
        // gone.
        mFusedLocationProviderClient?.removeLocationUpdates(mLocationCallback)
        super.onDestroy()
    }



    private fun setUpMap() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
            return
        }

        // One-shot read; the Activity-scoped listener is removed automatically when the activity
        // stops.
        mFusedLocationProviderClient!!.lastLocation
                .addOnSuccessListener(this) { location ->
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {

                        val currentLatLng = LatLng(location.latitude, location.longitude)
                        userlatlng=LatLng(userlatitude,userlongitude)
                        println("currentlatlong$currentLatLng")
                        // Centers on the customer at zoom 14; placeMarkerOnMap then moves the
                        // camera again to show both points.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(userlatlng, 14f))
                        if (currentLocMarker == null) {
                            // Anchor 0.5/0.5 centers the icon on the position, and flat(true) with
                            // the bearing rotates it with the map.
                            currentLocMarker = map.addMarker(MarkerOptions().icon(currentlocationicon).position(currentLatLng).flat(true).anchor(0.5f,
                                    0.5f).rotation(location.bearing))
                        } else {
                            currentLocMarker?.setPosition(currentLatLng)
                        }
                        if(userlatlng!=null) {
                            // Driving route from driver to customer in metric units; the result
                            // comes back to onDirectionSuccess or onDirectionFailure on this
                            // activity.
                            GoogleDirection.withServerKey(getString(R.string.google_maps_key))
                                    .from(currentLatLng)
                                    .to(userlatlng)
                                    .unit(UnitSystem.METRIC)
                                    .transportMode(TransportMode.DRIVING).execute(this)
                        }

                        placeMarkerOnMap(currentLatLng)
                    }
                }

    }
    private fun placeMarkerOnMap(currentLatLng: LatLng) {



        if(userlatlng!=null) {
            // Adds a new customer marker on each call; it is not kept in a field.
            map.addMarker(MarkerOptions().position(userlatlng).icon(usericon))
        }

        try
        {
            // Bounds cover driver and customer; 60 is the padding in pixels. newLatLngBounds
            // throws if the map has not been laid out yet, and the catch only logs that.
            val builder = LatLngBounds.Builder()
            builder.include(currentLatLng)
            builder.include(LatLng(userlatitude,userlongitude))
            val bounds = builder.build()
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60))
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }
    private fun updateMarkerPosition(location: Location?) {
        location?.let {
            val newLtg = LatLng(it.latitude,it.longitude)
            // Without a last known location no marker exists yet, so the first update creates it
            // without anchor or rotation.
            if (currentLocMarker == null) {
                val useriltg = LatLng(userlatitude, userlongitude)
                currentLocMarker = map.addMarker(MarkerOptions().icon(currentlocationicon).position(newLtg).flat(true))

            } else {
                 currentLocMarker?.let {
                    // Slides the marker from its old to its new position along a spherical path
                    // instead of jumping.
                    MarkerAnimation.animateMarkerToICS(it, newLtg, LatLngInterpolator.Spherical())
                }


                // Here `it` is the Location again, so the marker takes the device's bearing.
                currentLocMarker?.rotation = it.bearing

            }
        }
    }

    override fun onDirectionSuccess(direction: Direction?, rawBody: String?) {
        if(direction != null && direction.isOK)
        {
            // Only the first route and its first leg are drawn.
            val route = direction.routeList[0]
            val leg = route.legList[0]
            val directionPoint = leg.directionPoint
            if (mPolyline == null)
            {
                // Width 5 px, blue; later routes reuse this polyline by replacing its points.
                mPolyline = map.addPolyline(DirectionConverter.createPolyline(this, directionPoint, 5, Color.BLUE))
            }
            else{
                mPolyline!!.points=directionPoint
            }

        }
    }

    override fun onDirectionFailure(t: Throwable?) {
        // Failures are only logged; the previous polyline, if any, stays on the map.
        println("failuremap$t")
    }
}
