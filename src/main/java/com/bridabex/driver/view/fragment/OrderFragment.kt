/*
 * Runs the driver's order screen: it shows the driver's name, avatar and online switch, lists
 * accepted orders by day, and shows an incoming request to accept or decline. Every presenter call
 * reports back through onSucess, which picks a branch by its isfrom tag, and several branches
 * start the next call; a Date reply, for example, loads the accepted orders, sends the location
 * and fills the spinner. Firebase under drivers_data/<user_id> drives the rest: online_status sets
 * the switch, and request decides whether a new request is loaded. Adapter callbacks open sheets
 * or the map, or send a status change.
 */
package com.bridabex.driver.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bridabex.driver.R
import com.bridabex.driver.model.Data
import com.bridabex.driver.model.Datas
import com.bridabex.driver.model.DateModel
import com.bridabex.driver.model.ForgotPasswordModel
import com.bridabex.driver.model.NewOrdersModel
import com.bridabex.driver.model.OrdersModel
import com.bridabex.driver.model.Today
import com.bridabex.driver.presenter.DatePresenter
import com.bridabex.driver.presenter.ForgotPasswordPresenter
import com.bridabex.driver.presenter.NeworderPresenter
import com.bridabex.driver.presenter.OrdersPresenter
import com.bridabex.driver.utility.GlideApp
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.Adapter.AcceptResposne
import com.bridabex.driver.view.Adapter.NewOrderDetailsInterface
import com.bridabex.driver.view.Adapter.NewOrdersAdapter
import com.bridabex.driver.view.Adapter.OrderAdapter
import com.bridabex.driver.view.activity.MapsActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.util.HashMap
import timber.log.Timber

/**
 * This fragment is the listener for every presenter reply, for the spinner and for each adapter
 * callback, so every adapter built here gets this fragment for its callback parameters.
 */
class OrderFragment : BaseFragment(), OrderAdapter.OrderDetailsInterface,
    BasePresenter.CommonView,
    AdapterView.OnItemSelectedListener, NewOrderDetailsInterface, AcceptResposne,
    OrderAdapter.IntentMap, OrderAdapter.PassstatusInterface {
    /**
     * A new DatePresenter replaces this before most calls; each one shares compositeDisposable and
     * reports to this fragment.
     */
    lateinit var datePresenter: DatePresenter

    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Spinner entries copied from the Date reply; onItemSelected reads positions 1 and 2 as
     * tommorow and dayAfterTommorow, and any other position as today.
     */
    val list = ArrayList<String>()
    lateinit var ordersPresenter: OrdersPresenter
    /**
     * Set only by a successful Orders reply; onItemSelected reads its three day lists from here.
     */
    lateinit var data: Data
    /**
     * Turned on by any Orders reply; until then a spinner selection only shows a toast.
     */
    private var acceptedorders: Boolean = false
    lateinit var newordersadapter: NewOrdersAdapter
   var isFirstTime = true

    var userid = ""
    lateinit var dataSnapshot: DataSnapshot

    lateinit var databaseReference: DatabaseReference
    lateinit var onlinereference: DatabaseReference
    lateinit var requestreference: DatabaseReference
    private lateinit var database: FirebaseDatabase

    /**
     * Holds the request_id read from Firebase, which is passed to NewOrders.
     */
    lateinit var orderid: String
    lateinit var orderreference: DatabaseReference

    /**
     * Stays empty until the Firebase read or the switch sets it to "1" or "0"; it is sent as
     * status with each location update.
     */
    var onlinestatus = ""
    var profile: String? = null

    var isSpinnerFirst = true

    var fusedLocationClient: FusedLocationProviderClient? = null
    // The request listener registered with the view, so that the same one is removed with it
    private val requestListener = eventListener("request")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_order, container, false)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        compositeDisposable = disposable

        // hide, show and the reply branches look widgets up in views, so it is set before any call
        // that can report back.
        views = view

        // The Firebase paths below are built from this id, so it must be read first.
        userid = SharedHelper.getKey(activity, "user_id")

        datePresenter = DatePresenter(activity, compositeDisposable, this)
        // First link of the chain: the Date reply reloads the orders, sends the location and fills
        // the spinner.
        datePresenter.getDates("id")


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Only the GPS provider is checked; when it is off, a dialog that cannot be cancelled asks
        // whether to open the location settings.
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps()
        }

        database = FirebaseDatabase.getInstance()
        databaseReference = database.getReference("drivers_data").child(userid)
        onlinereference = databaseReference.child("online_status")

        requestreference = databaseReference.child("request")
        // online_status is read once, but the request listener stays registered until the view is
        // destroyed, so every change under request runs requestData again.
        onlinereference.addListenerForSingleValueEvent(eventListener("online_status"))

        requestreference.addValueEventListener(requestListener)



        // The stored name is shown with its first letter capitalized.
        this.view!!.findViewById<TextView>(R.id.txt_driver_name)
            .text = SharedHelper.getKey(activity, "name")!!.capitalize()

        profile = SharedHelper.getKey(activity, "avatar")

        // The bar stays visible until the first presenter reply reaches onSucess or onFailure,
        // which hide it.
        show()
        GlideApp.with(activity)

            .load(profile)
            .circleCrop()

            .apply(RequestOptions.circleCropTransform())
            .into(this.view!!.findViewById<ImageView>(R.id.img_src))

        // Each toggle shows the bar and sends changestatus with 1 for checked or 0 for unchecked.
        views.findViewById<SwitchCompat>(R.id.switch_offline)
            .setOnCheckedChangeListener { buttonView, isChecked ->

                show()
                datePresenter = DatePresenter(activity, compositeDisposable, this)


                // onlinestatus changes right away, before the server answers; the changestatus
                // reply then sets the switch and Firebase to match.
                if (isChecked) {
                    onlinestatus = "1"
                    datePresenter.changestatus("id", 1)
                } else {
                    onlinestatus = "0"
                    datePresenter.changestatus("id", 0)
                }


            }
    }

    /**
     * Non-cancelable, so the user must pick one of the two buttons.
     */
    private fun buildAlertMessageNoGps() {
        val builder =  AlertDialog.Builder(activity)
        builder.setMessage("GPS Anda tampaknya dinonaktifkan, apakah Anda ingin mengaktifkannya?")
            .setCancelable(false)
            .setPositiveButton(
                "Yes"
            ){

                    // Opens the system location settings with request code 11.
                    dialog, id -> startActivityForResult(Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), 11)



            }
            .setNegativeButton("No"){
                    dialog, id -> dialog.cancel()
               // Answering no closes the whole host activity, not only this fragment.
               activity.finish()
            }
        val alert = builder.create()
        alert.show()

    }

    /**
     * Every reply hides the bar first; branches that start another call show it again. In each
     * branch, a reply object of another type does nothing.
     */
    override fun onSucess(objects: Any, isfrom: String) {


        hide()
        when (isfrom) {
            "RequestDeclined" -> {
                hide()


                // A decline hides the new-order header and list and toasts the server message.
                if (objects is DateModel) {
                    views.findViewById<TextView>(R.id.txt_new_orders).visibility = View.GONE
                  views.findViewById<RecyclerView>(R.id.recycler_new_order).visibility = View.GONE
                    toast(activity, objects.message)
                }

            }

            "LocationUpdated" -> {


                if (objects is ForgotPasswordModel) {

                    toast(activity, objects.message)
                }

            }
            "RequestAccepted" -> {

                hide()
                // After an accept the request list is hidden and the accepted orders are reloaded,
                // with the bar kept up until that reply.
                if (objects is DateModel) {
                    views.findViewById<TextView>(R.id.txt_new_orders).visibility = View.GONE
                    views.findViewById<RecyclerView>(R.id.recycler_new_order).visibility = View.GONE
                    show()


                    callorderpresenter()


                }

            }
            "Date" -> {
                if (objects is DateModel) {

                    callorderpresenter()

                    currentlocation()




                    // Cleared first because getDates runs again on each request change without a
                    // pending request, and entries would otherwise pile up.
                    if (list.size > 0) {
                        list.clear()
                    }
                    for (model in objects.data) {
                        list.add(model)
                    }
                    val adapter =
                        ArrayAdapter<String>(
                            activity,
                            android.R.layout.simple_spinner_dropdown_item, list
                        )

                    val spinner = views.findViewById<AppCompatSpinner>(R.id.spinner_data)
                    spinner.adapter = adapter


                }

            }
            "NewOrders" -> {


                // The whole reply model goes to the adapter, and the section is made visible only
                // when a request was loaded.
                if (objects is NewOrdersModel) {

                    views.findViewById<TextView>(R.id.txt_new_orders).visibility =
                        View.VISIBLE
                    views.findViewById<RecyclerView>(R.id.recycler_new_order).visibility =
                        View.VISIBLE


                    newordersadapter = NewOrdersAdapter(
                        activity,
                        R.layout.adapter_order,
                        this,
                        this,
                       objects
                    )
                    views.findViewById<RecyclerView>(R.id.recycler_new_order).adapter =
                        newordersadapter


                }

            }
            "Updatestatus" -> {
                hide()


                // The server message is always toasted; the orders are reloaded only when success
                // is true.
                if (objects is DateModel) {

                    toast(activity, objects.message)
                    if (objects.success) {
                        show()
                        callorderpresenter()

                    }

                }

            }
            "changestatus" -> {


                if (objects is DateModel) {


                    // Only a message equal to ONLINE, in any case, counts as online; any other
                    // message sets the switch off and writes "0".
                    if (objects.message.equals("ONLINE", ignoreCase = true)) {
                        views.findViewById<SwitchCompat>(R.id.switch_offline).isChecked = true
                        // Writes the same value to online_status, which onlineData reads when the
                        // view is next created.
                        onlinereference.setValue("1")
                    } else {
                        views.findViewById<SwitchCompat>(R.id.switch_offline).isChecked = false
                        onlinereference.setValue("0")
                    }

                }

            }
            "Orders" -> {

                // Set before the type and success checks, so a failed Orders reply still turns it
                // on.
                acceptedorders = true


                if (objects is OrdersModel) {

                    if (objects.success!!) {

                        data = objects.data



                        // The header becomes visible if any of the three days has orders, for
                        // example today empty and tommorow with two; it is not hidden here when
                        // all three are empty.
                        if (data.today.size > 0) {
                            views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                                View.VISIBLE

                        }
                        if (data.dayAfterTommorow.size > 0) {
                            views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                                View.VISIBLE

                        }
                        if (data.tommorow.size > 0) {
                            views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                                View.VISIBLE

                        }


                        // Binds today's orders first; the spinner listener set below switches to
                        // other days.
                        val adapter =
                            OrderAdapter(
                                activity,
                                R.layout.adapter_accepted_orders,
                                this,
                                this,
                                this,
                                data.today
                            )

                        views.findViewById<RecyclerView>(R.id.recycler_accepted_order).adapter =
                            adapter

                        // The listener is set only here, so selections made before the first
                        // successful Orders reply never reach onItemSelected.
                        views.findViewById<AppCompatSpinner>(R.id.spinner_data).onItemSelectedListener =
                            this

                    }



                }


            }

        }
    }


    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        // Hides the bar for any failed call and passes the throwable and activity to
        // Utiles.errorbody.
        hide()
        Utiles.errorbody(throwable, activity)

    }

    override fun passdata(data: Today) {


        // Opens the bottom sheet with an accepted order and no new-order data.
        val modalBottomSheet = BottomSheetFragment(data, null)
        fragmentManager?.let { modalBottomSheet.show(it, modalBottomSheet.getTag()) }
    }

    /**
     * Rebuilds the accepted list for the chosen day: position 1 shows tommorow and position 2
     * shows dayAfterTommorow; any other position shows today. The header shows only when that
     * day's list has entries.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (data != null && list.size > 0) {
            if (acceptedorders) {


                if (position == 1) {

                    val adapter =
                        OrderAdapter(
                            activity,
                            R.layout.adapter_accepted_orders,
                            this,
                            this,
                            this,
                            data.tommorow
                        )
                    views.findViewById<RecyclerView>(R.id.recycler_accepted_order).adapter =
                        adapter
                    if (data.tommorow.size > 0) {

                        views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                            View.VISIBLE

                    } else {
                        views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                            View.GONE
                    }

                } else if (position == 2) {

                    val adapter =
                        OrderAdapter(
                            activity,
                            R.layout.adapter_accepted_orders,
                            this,
                            this,
                            this,
                            data.dayAfterTommorow
                        )


                    views.findViewById<RecyclerView>(R.id.recycler_accepted_order).adapter =
                        adapter


                    if (data.dayAfterTommorow.size > 0) {

                        views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                            View.VISIBLE

                    } else {
                        views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                            View.GONE
                    }
                } else {


                    val adapter =
                        OrderAdapter(
                            activity,
                            R.layout.adapter_accepted_orders,
                            this,
                            this,
                            this,
                            data.today
                        )
                    views.findViewById<RecyclerView>(R.id.recycler_accepted_order).adapter =
                        adapter



                    if (data.today.size > 0) {

                        views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                            View.VISIBLE

                    } else {
                        views.findViewById<TextView>(R.id.txt_accepted_orders).visibility =
                            View.GONE
                    }
                }

            } else {
                // Shown when no Orders reply has arrived yet.
                toast(activity, "Anda tidak menerima Pesanan")
            }
        } else {
            toast(activity, "Tanpa Pesanan")
        }
    }


    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    var adapterposition = 0


    /**
     * Each call makes a new listener object; the from tag decides which handler gets the snapshot,
     * and a cancelled read is ignored.
     */
    private fun eventListener(from: String): ValueEventListener {

        return object : ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {


                when (from) {

                    "online_status" -> {
                        onlineData(snapshot)
                    }
                    "request" -> {
                        requestData(snapshot)
                    }
                }

            }

            override fun onCancelled(error: DatabaseError) {

            }

        }
    }

    // Loads the pending request when one is flagged, otherwise hides the new-order list and reloads dates
    private fun requestData(dataSnapshot: DataSnapshot) {


        // Any exception thrown while reading the snapshot or starting a presenter call is printed
        // and swallowed, so the listener keeps running.
        try {
            // "1" marks a pending request whose request_id is loaded through NewOrders. A missing
            // newRequest value counts as no request.
            if (dataSnapshot.child("newRequest").value == "1") {

                if (dataSnapshot.child("newRequest").value != null) {
                    // A missing request_id becomes the text "null", since Kotlin's toString on a
                    // null value returns that.
                    orderid =
                        dataSnapshot.child("request_id").value.toString()

                    show()

                    NeworderPresenter(
                        activity,
                        compositeDisposable,
                        this
                    ).NewOrders("id", orderid)
                } else {

                    views.findViewById<TextView>(R.id.txt_new_orders).visibility =
                        View.GONE
                    views.findViewById<RecyclerView>(R.id.recycler_new_order).visibility =
                        View.GONE

                    datePresenter = DatePresenter(activity, compositeDisposable, this)
                    datePresenter.getDates("id")
                }

            } else {

                // With no pending request the new-order section is hidden and the dates are loaded
                // again, which also reloads the orders and resends the location.
                views.findViewById<TextView>(R.id.txt_new_orders).visibility = View.GONE
                views.findViewById<RecyclerView>(R.id.recycler_new_order).visibility =
                    View.GONE

                datePresenter = DatePresenter(activity, compositeDisposable, this)
                datePresenter.getDates("id")

            }


        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Applies the online_status value read once at view creation to the switch.
     */
    private fun onlineData(snapshot: DataSnapshot) {
        val value = snapshot.value

        println("firebasse online")
        if (views.findViewById<SwitchCompat>(R.id.switch_offline) != null) {
            // Only "1" checks the switch. Setting isChecked to a state different from the current
            // one runs the switch listener, which sends changestatus to the server.
            views.findViewById<SwitchCompat>(R.id.switch_offline).isChecked =
                value.toString() == "1"
            // This is kept so currentlocation sends the same status that Firebase holds; no value
            // there is offline, as the switch shows.
            onlinestatus = if (value == null) "0" else value.toString()
        }

    }

    override fun onPause() {
        super.onPause()
        onlinereference.removeEventListener(eventListener("online_status"))

    }

    override fun onStop() {
        super.onStop()
        onlinereference.removeEventListener(eventListener("online_status"))

    }

    override fun onDestroyView() {
        // Removing the same object that was added stops requestData from running after the layout
        // it uses is gone.
        requestreference.removeEventListener(requestListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        onlinereference.removeEventListener(eventListener("online_status"))


    }

    override fun neworderdetails(orders: Datas) {

        // Opens the bottom sheet with the new request and no accepted-order data.
        val modalBottomSheet = BottomSheetFragment(null, orders)
        fragmentManager?.let { modalBottomSheet.show(it, modalBottomSheet.getTag()) }



    }


    /**
     * Uses the last known location and does nothing when it is null. The success listener is bound
     * to the activity, so it is dropped once the activity stops.
     */
    @SuppressLint("MissingPermission")
    fun currentlocation() {


        fusedLocationClient?.lastLocation?.addOnSuccessListener(activity, OnSuccessListener<Location>{ location ->


            if (location != null) {
                println("Latlong" + location.latitude + location.longitude.toString())
                val authreponse =
                    ForgotPasswordPresenter(activity, compositeDisposable, this)
                val jsonObject: HashMap<String, String> = HashMap()
                jsonObject.put("lat", location.latitude.toString())
                jsonObject.put("lon", location.longitude.toString())
                // The current onlinestatus goes with the coordinates, and the reply lands in the
                // LocationUpdated branch.
                jsonObject.put("status", onlinestatus)

                authreponse.UpdateLocation(jsonObject, "id")

            }

        })


    }

    fun hide() {
        // INVISIBLE keeps the bar's space in the layout, so the screen does not shift when it
        // toggles.
        views.findViewById<ContentLoadingProgressBar>(R.id.progress_bar_activity_order).visibility =
            View.INVISIBLE
    }

    fun show() {

        views.findViewById<ContentLoadingProgressBar>(R.id.progress_bar_activity_order).visibility =
            View.VISIBLE
    }

    override fun message(orderid: String, status: String) {
        show()


        // Only the exact status "accept" accepts the request; any other value declines it.
        if (status == "accept") {

            datePresenter = DatePresenter(activity, compositeDisposable, this)
            datePresenter.AcceptRequest("id", orderid)

        } else {

            datePresenter = DatePresenter(activity, compositeDisposable, this)
            datePresenter.DeclineRequest("id", orderid)

        }


    }

    /**
     * The interface passes longitude before latitude; the extras are put under their own names, so
     * MapsActivity reads them by name.
     */
    override fun datamap(address: String, longitude: Double, latitude: Double) {

        val intent = Intent(activity, MapsActivity::class.java)
        intent.putExtra("address", address)
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longitude)
        activity.startActivity(intent)

    }

    override fun orderstatus(orderId: String, status: String) {
        show()
        Timber.e("passtus %s", orderId + status)
        // The header is hidden at once; the Updatestatus reply reloads the orders on success.
        view!!.findViewById<TextView>(R.id.txt_accepted_orders).visibility = View.GONE


        datePresenter = DatePresenter(activity, compositeDisposable, this)
        datePresenter.udpateorderstatus("id", orderId, status)

        if (status == "paid") {

            // Returns the spinner to today; if the selection changes, onItemSelected rebuilds the
            // list. The review sheet then opens without waiting for the server's reply.
            view!!.findViewById<AppCompatSpinner>(R.id.spinner_data).setSelection(0)

            val modalBottomSheet = BottomSheetReview(orderId)
            fragmentManager?.let { modalBottomSheet.show(it, modalBottomSheet.getTag()) }

        }


    }


    /**
     * A new presenter is built on each call; the reply goes to the Orders branch of onSucess.
     */
    fun callorderpresenter() {
        ordersPresenter = OrdersPresenter(activity, compositeDisposable, this)
        ordersPresenter.Orders("id")
    }


}
