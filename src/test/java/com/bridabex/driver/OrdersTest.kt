/*
 * Exercises the driver's home screen. The tests cover orders accepted through the API before the
 * screen opens, new requests pushed through Firebase under drivers_data/<user id>/request, the
 * online switch written to online_status, and the delivery stages that end in payment and a
 * review. Before each test, locationOn grants location permissions and turns location on; then
 * homeScreen registers and logs in a fresh driver. Lists are read by laying out their RecyclerView
 * through rows, and most checks poll with waitUntil until the screen catches up.
 */
package com.bridabex.driver

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.bridabex.driver.utility.appControl.appController
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.Adapter.OrderAdapter
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.fragment.BottomSheetFragment
import com.bridabex.driver.view.fragment.BottomSheetReview
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrdersTest : HostTest() {
    /**
     * A getter, so the service is looked up again from the current test's application on each
     * access.
     */
    private val locations get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun locationOn() {
        // Runs before each test's homeScreen, so the screen starts with location granted and
        // enabled; one test switches it off again before opening.
        grantLocation()
        shadowOf(locations).setLocationEnabled(true)
    }

    /**
     * The driver's node under drivers_data, keyed by the home screen's userid; writing its request
     * child is how the tests push a new request.
     */
    private fun driverNode(home: BottomActivity) = FirebaseDatabase.getInstance().getReference("drivers_data").child(home.userid)

    /**
     * Reads the order-id label from every row laid out in the list; the accepted-orders list is
     * the default.
     */
    private fun BottomActivity.orderIds(list: Int = R.id.recycler_accepted_order) = root.rows(list).map { (it.findViewById<TextView>(R.id.txt_orderid)).text.toString() }

    private fun BottomActivity.chooseDay(position: Int) {
        root.findViewById<AppCompatSpinner>(R.id.spinner_data).setSelection(position)
        // The selection is delivered to the spinner's listener through a layout pass, so a layout
        // is requested and the loop idles until the position shows; the last idle lets the list's
        // reload finish.
        root.requestLayout()
        waitUntil("day $position") { root.findViewById<AppCompatSpinner>(R.id.spinner_data).selectedItemPosition == position }
        shadowOf(mainLooper).idle()
    }

    @Test
    fun homeListsTheDriversOrdersByDayAndOpensTheirDetails() {
        // ord1 to ord3 are accepted through the API before the screen opens; the assertions show
        // day 0 listing ord1 and ord2, day 1 listing ord3 and day 2 listing nothing.
        val home = homeScreen("ord1", "ord2", "ord3")
        assertEquals("Andi", home.root.text(R.id.txt_driver_name))
        assertEquals(3, home.root.findViewById<AppCompatSpinner>(R.id.spinner_data).adapter.count)
        assertEquals(listOf("Id pemesanan: RB1001", "Id pemesanan: RB1002"), home.orderIds())

        home.chooseDay(1)
        assertEquals(listOf("Id pemesanan: RB1003"), home.orderIds())
        home.chooseDay(2)
        assertEquals(emptyList<String>(), home.orderIds())
        // For an empty day the heading is hidden too, not only the rows.
        assertEquals(View.GONE, home.root.findViewById<View>(R.id.txt_accepted_orders).visibility)

        home.chooseDay(0)
        home.root.rows(R.id.recycler_accepted_order)[0].click(R.id.txt_orderid)
        shadowOf(home.mainLooper).idle()
        val sheet = home.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single().requireView()
        assertEquals("Rp 151300", sheet.text(R.id.txt_total))
        assertEquals(listOf("Beras 5 kg - Sembako", "Minyak Goreng 2 L - Sembako"), sheet.rows(R.id.recycler_check_order).map { it.text(R.id.goods_name) })
        // recreate destroys and rebuilds the activity as a configuration change does; the order
        // sheet must be brought back by the fragment manager.
        homeController.recreate() // as a rotation does
        assertTrue(homeController.get().supportFragmentManager.fragments.any { it is BottomSheetFragment })
    }

    @Test
    fun withGpsOffTheDriverIsAskedToTurnItOn() {
        // Overrides locationOn before homeScreen builds the activity, so the GPS prompt is raised
        // at start.
        shadowOf(locations).setLocationEnabled(false)
        homeScreen()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("GPS Anda tampaknya dinonaktifkan, apakah Anda ingin mengaktifkannya?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun onlineSwitchFollowsTheServerAndIsWrittenForTheBackEnd() {
        // A fresh last known fix gives the screen a location to send; the toast awaited below
        // marks that it was sent before the switch is touched.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -6.2; longitude = 106.8; time = System.currentTimeMillis()
        })
        val home = homeScreen()
        waitUntil("the location sent") { toast == "Lokasi diperbarui" }
        val switch = home.root.findViewById<SwitchCompat>(R.id.switch_offline)
        switch.performClick()
        // The switch state reaches Firebase asynchronously, so readFirebase is polled; the stored
        // values are the strings "1" for online and "0" for offline.
        waitUntil("online") { readFirebase("drivers_data/${home.userid}/online_status") == "1" }
        assertTrue(switch.isChecked)
        switch.performClick()
        waitUntil("offline") { readFirebase("drivers_data/${home.userid}/online_status") == "0" }
    }

    @Test
    fun storedOnlineStatusTurnsTheSwitchOnAtStart() {
        // beforeOpening gets the driver's user id before the activity is built, so the stored "1"
        // is already there when the screen reads it at start.
        val home = homeScreen { FirebaseDatabase.getInstance().getReference("drivers_data/$it/online_status").setValue("1") }
        waitUntil("the switch on") { home.root.findViewById<SwitchCompat>(R.id.switch_offline).isChecked }
    }

    private fun newRequest(home: BottomActivity, order: String) {
        // A request node with newRequest "1" and the order id is what makes the screen show the
        // new-order list.
        driverNode(home).child("request").setValue(mapOf("newRequest" to "1", "request_id" to order))
        waitUntil("the request") { home.root.findViewById<View>(R.id.recycler_new_order).visibility == View.VISIBLE }
    }

    @Test
    fun acceptedRequestJoinsTheDriversOrders() {
        val home = homeScreen()
        newRequest(home, "ord2")
        // single() also asserts that exactly one new-request row is shown.
        val row = home.root.rows(R.id.recycler_new_order).single()
        assertEquals("Id pemesanan: RB1002", row.text(R.id.txt_orderid))
        row.performClick()
        shadowOf(home.mainLooper).idle()
        assertEquals("Nama: budi santoso", home.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single().requireView().text(R.id.txt_cust_name))

        row.click(R.id.btn_accept)
        // Accepting moves the order into the accepted list and hides the new-order list.
        waitUntil("the accepted order") { home.orderIds() == listOf("Id pemesanan: RB1002") }
        assertEquals(View.GONE, home.root.findViewById<View>(R.id.recycler_new_order).visibility)
    }

    @Test
    fun withdrawnRequestLeavesTheList() {
        val home = homeScreen()
        newRequest(home, "ord2")
        // Deleting the request node withdraws it; the list must hide with no tap.
        driverNode(home).child("request").setValue(null)
        waitUntil("the list hidden") { home.root.findViewById<View>(R.id.recycler_new_order).visibility == View.GONE }
    }

    @Test
    fun requestsNoLongerReachTheHomeScreenOnceLeft() {
        val home = homeScreen()
        // Switching tabs leaves the home screen; a request written after that must not reach it.
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        shadowOf(home.mainLooper).idle()
        driverNode(home).child("request").setValue(mapOf("newRequest" to "1", "request_id" to "ord2"))
        shadowOf(home.mainLooper).idle()
        // Nothing visible changes that could be awaited, so the test sleeps half a second with
        // idles around it, then checks that the stub server's call log has no newRequest call.
        Thread.sleep(500)
        shadowOf(home.mainLooper).idle()
        assertTrue(server.calls.none { it == "POST product/newRequest" })
    }

    @Test
    fun declinedRequestHidesTheList() {
        val home = homeScreen()
        newRequest(home, "ord3")
        // Declining must show a toast, hide the list and add nothing to the accepted orders.
        home.root.rows(R.id.recycler_new_order).single().click(R.id.btn_decline)
        waitUntil("the decline") { toast == "Pesanan ditolak" }
        assertEquals(View.GONE, home.root.findViewById<View>(R.id.recycler_new_order).visibility)
        assertEquals(emptyList<String>(), home.orderIds())
    }

    @Test
    fun deliveryGoesThroughItsStagesToPaymentAndReview() {
        val home = homeScreen("ord1")
        // row() looks up the single row again each time, because the list is rebuilt after every
        // status change.
        fun row() = home.root.rows(R.id.recycler_accepted_order).single()
        // expectToast compares the shown-toast count, so the same status toast showing again still
        // counts; then the test polls until the row shows the next stage.
        fun step(label: String, next: (View) -> Boolean) {
            expectToast("Status pesanan diperbarui") { row().click(R.id.btn_start) }
            waitUntil("after $label") { next(row()) }
        }
        assertEquals("Mulai", row().text(R.id.btn_start))
        // Each tap moves the order one stage on, from Mulai to Menjemput to Disampaikan, and after
        // the third tap the payment layout is shown.
        step("Mulai") { it.text(R.id.btn_start) == "Menjemput" }
        step("Menjemput") { it.text(R.id.btn_start) == "Disampaikan" && it.findViewById<View>(R.id.img_track).visibility == View.VISIBLE }
        step("Disampaikan") { it.findViewById<View>(R.id.layout_payment).visibility == View.VISIBLE }

        // Verifying the payment opens the review sheet, which must survive the recreate below.
        row().click(R.id.btn_verified)
        shadowOf(home.mainLooper).idle()
        homeController.recreate() // the sheet outlives a rotation
        val again = homeController.get()
        val review = again.supportFragmentManager.fragments.filterIsInstance<BottomSheetReview>().single()
        review.requireView().click(R.id.img_happy)
        waitUntil("the rating") { toast == "Terima kasih atas penilaian Anda" }
        val history = appController.retrofitClient().OrdersHistory("id", SharedHelper.getToken(app, "token")).blockingFirst()
        // Tapping img_happy is recorded by the server as rating "4" on the order, read back
        // through the order history.
        assertEquals("4", history.data.single().rating)
        waitUntil("the paid order to leave the list") { again.orderIds().isEmpty() }
    }

    @Test
    fun aRecycledRowShowsItsOwnOrdersStage() {
        val home = homeScreen("ord1", "ord2")
        val list = home.root.findViewById<RecyclerView>(R.id.recycler_accepted_order)
        // Taps the row's start button three times, each time waiting for a new adapter object,
        // because each status change installs a new adapter; three taps take an order from the
        // start to payment.
        fun complete(position: Int) = repeat(3) {
            val before = list.adapter
            home.root.rows(R.id.recycler_accepted_order)[position].click(R.id.btn_start)
            waitUntil("the reload") { list.adapter !== before }
        }
        fun holder(position: Int) = home.root.rows(R.id.recycler_accepted_order).let { list.getChildViewHolder(it[position]) as OrderAdapter.ViewHolder }
        fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

        complete(0)
        val completed = holder(0)
        assertTrue(completed.itemView.shown(R.id.layout_payment) && !completed.itemView.shown(R.id.btn_start))
        (list.adapter as OrderAdapter).onBindViewHolder(completed, 1)
        assertEquals("Mulai", completed.itemView.text(R.id.btn_start))
        assertTrue(completed.itemView.shown(R.id.btn_start) && !completed.itemView.shown(R.id.layout_payment) && !completed.itemView.shown(R.id.seekbar))

        complete(1)
        val adapter = list.adapter as OrderAdapter
        val row = holder(0)
        // With both orders at payment, verifying row 0 changes only that order. Bound to position
        // 1 the holder must still show verify, and bound back to 0 it must show neither payment
        // nor start.
        row.itemView.click(R.id.btn_verified)
        adapter.onBindViewHolder(row, 1)
        assertTrue(row.itemView.shown(R.id.btn_verified))
        adapter.onBindViewHolder(row, 0)
        assertTrue(!row.itemView.shown(R.id.layout_payment) && !row.itemView.shown(R.id.btn_start))
    }
}
