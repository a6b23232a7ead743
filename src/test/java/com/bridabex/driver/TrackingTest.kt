/*
 * Robolectric checks of the tracking map and nearby screens. The first run moves an order through
 * two stages, opens tracking, and reads the driver and customer markers, a straight two-point
 * route and the camera bounds back from the map. It then checks that a simulated fix moves and
 * rotates the driver marker and is stored in the database, and that the toolbar closes the screen.
 * Others cover the fine-location request and writes stopping after destroy, the spherical
 * interpolator, and the invoice and summary fragments.
 */
package com.bridabex.driver

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import com.bridabex.driver.utility.MapUtilities.LatLngInterpolator
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.MapsActivity
import com.bridabex.driver.view.fragment.OrderDetailsFragment
import com.bridabex.driver.view.fragment.OrderSummaryFragment
import com.bridabex.driver.view.activity.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingTest : HostTest() {
    /**
     * The fused location client used by the app listens on this same application service, so fixes
     * set or simulated here reach it.
     */
    private val locations get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Bearing 90 comes back as the marker rotation and the stored bearing; the time lets
     * getLastLocation pick the newest fix.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; bearing = 90f; time = System.currentTimeMillis()
    }

    @Test
    fun trackShowsDriverCustomerAndRouteAndWritesEachFix() {
        grantLocation()
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-6.2, 106.8))
        val home = homeScreen("ord1")
        repeat(2) {
            home.root.rows(R.id.recycler_accepted_order).single().click(R.id.btn_start)
            // The loop index picks the expected label: "Menjemput" after the first tap,
            // "Disampaikan" after the second.
            waitUntil("the next stage") { home.root.rows(R.id.recycler_accepted_order).singleOrNull()?.text(R.id.btn_start) == listOf("Menjemput", "Disampaikan")[it] }
        }
        home.root.rows(R.id.recycler_accepted_order).single().click(R.id.img_track)
        val maps = follow(MapsActivity::class.java)
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync posts its callback to the main looper here, so map stays null until that
        // runs; two markers mean driver and customer are both placed.
        waitUntil("the map") { map != null && map!!.markers.size == 2 }

        val driver = LatLng(-6.2, 106.8)
        val customer = LatLng(-6.2608, 106.8148)
        assertEquals(listOf(driver, customer), map!!.markers.map { it.position })
        // Directions answer with one leg straight from origin to destination, so the route holds
        // exactly the two marker points.
        assertEquals(listOf(driver, customer), map!!.polylines.single().points)
        // The bounds take per-axis minima and maxima: south min(-6.2, -6.2608) = -6.2608, west
        // min(106.8, 106.8148) = 106.8, north -6.2, east 106.8148.
        map!!.cameraUpdates.last().bounds!!.run { assertEquals(LatLng(-6.2608, 106.8), southwest); assertEquals(LatLng(-6.2, 106.8148), northeast) }

        shadowOf(locations).simulateLocation(fix(-6.21, 106.82))
        // Two seconds of main-looper time deliver the simulated fix before the driver marker is
        // read.
        shadowOf(maps.mainLooper).idleFor(Duration.ofSeconds(2))
        map!!.markers[0].position.run { assertEquals(-6.21, latitude, 1e-9); assertEquals(106.82, longitude, 1e-9) }
        assertEquals(90f, map!!.markers[0].rotation)
        // The node under this driver's id holds a g string, the coordinates as l and the fix's
        // bearing.
        assertEquals(mapOf("g" to "qqguwtxbnk", "l" to listOf(-6.21, 106.82), "bearing" to 90f), readFirebase("drivers_data/${maps.userid}/accept/location"))

        maps.root.click(R.id.toolbar)
        assertTrue(maps.isFinishing)
    }

    @Test
    fun trackingAsksForLocationAndStopsWithTheScreen() {
        SharedHelper.putKey(app, "user_id", "drv-1")
        // Built directly with address and coordinate extras and no location granted, so the screen
        // has to ask for it.
        val controller = Robolectric.buildActivity(MapsActivity::class.java, Intent(app, MapsActivity::class.java)
            .putExtra("address", "Jl. Melati 5").putExtra("latitude", -6.26).putExtra("longitude", 106.81)).setup()
        val maps = controller.get()
        shadowOf(maps.mainLooper).idle()
        val asked = shadowOf(maps).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        grantLocation()
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Reads l of the stored location node, or null while nothing is written.
        fun written() = (readFirebase("drivers_data/drv-1/accept/location") as Map<*, *>?)?.get("l")
        shadowOf(locations).simulateLocation(fix(-6.21, 106.82))
        shadowOf(maps.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(-6.21, 106.82), written())

        // After destroy the next fix must not be written, so the node keeps the earlier
        // coordinates.
        controller.pause().stop().destroy()
        shadowOf(locations).simulateLocation(fix(-6.3, 106.9))
        shadowOf(maps.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(-6.21, 106.82), written())
    }

    @Test
    fun sphericalInterpolationFollowsTheGreatCircle() {
        val spherical = LatLngInterpolator.Spherical()
        val a = LatLng(10.0, 0.0)
        val b = LatLng(10.0, 90.0)
        // At t = 0 the start returns exactly, as LatLng compares doubles with ==; t = 1 is checked
        // only to within 1e-9.
        assertEquals(a, spherical.interpolate(0f, a, b))
        spherical.interpolate(1f, a, b).run { assertEquals(10.0, latitude, 1e-9); assertEquals(90.0, longitude, 1e-9) }
        // halfway along the great circle lies north of both ends, not on their parallel
        spherical.interpolate(0.5f, a, b).run { assertEquals(14.0019, latitude, 1e-4); assertEquals(45.0, longitude, 1e-9) }
        // and across the date line it goes the short way
        spherical.interpolate(0.5f, LatLng(0.0, 170.0), LatLng(0.0, -170.0)).run { assertEquals(180.0, Math.abs(longitude), 1e-9) }
    }

    @Test
    fun invoiceAndSummaryScreensOpenAndGoBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.loadFragment(OrderDetailsFragment(), R.id.container_main_activity)
        shadowOf(main.mainLooper).idle()
        // Five invoice rows; the toolbar tap then removes the fragment, leaving the manager empty.
        assertEquals(5, main.top.rows(R.id.recycler_product_invoice).size)
        main.top.click(R.id.toolbar_order_details)
        assertTrue(main.supportFragmentManager.fragments.isEmpty())

        main.loadFragment(OrderSummaryFragment(), R.id.container_main_activity)
        shadowOf(main.mainLooper).idle()
        // The track-customer row starts MapsActivity, and the summary toolbar then closes that
        // fragment too.
        main.top.click(R.id.lyt_track_customer)
        waitForStart(MapsActivity::class.java)
        main.top.click(R.id.toolbar_order_summary)
        assertTrue(main.supportFragmentManager.fragments.isEmpty())
    }
}
