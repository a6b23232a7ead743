package com.bridabex.driver

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
import android.app.DatePickerDialog
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bridabex.driver.utility.appControl.appController
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.MainActivity
import com.bridabex.driver.view.fragment.GalleryImages

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.io.File

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubserver.StubServer

/**
 * What every test shares: the stub back end on the port the app's base_url setting names, and the
 * host's and the user's part (grant, type, click, wait).
 */
abstract class HostTest {
    lateinit var server: StubServer
    /** What runs the home screen that [homeScreen] opened, as the system runs it. */
    lateinit var homeController: ActivityController<BottomActivity>
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main thread's work until the condition holds, as time passes for real. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun grantLocation() = grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The activity the manifest names as the launcher, started as the launcher starts it. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits until the app asks for an activity of this type, passing over the other requests. */
    fun waitForStart(type: Class<out Activity>, timeoutMs: Long = 10_000): Intent {
        var started: Intent? = null
        waitUntil("${type.simpleName} to start", timeoutMs) {
            while (started == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.className == type.name) started = next
            }
            started != null
        }
        return started!!
    }

    /** Starts the activity that the app asked for, as the system would. */
    fun <T : Activity> follow(type: Class<T>, timeoutMs: Long = 10_000): T =
        Robolectric.buildActivity(type, waitForStart(type, timeoutMs)).setup().get()

    /** Taps into the field, so that it has the focus (which Robolectric's window keeps apart), and types. */
    fun View.type(id: Int, text: String) = findViewById<TextView>(id).run {
        requestFocus()
        var context = context
        while (context !is Activity) context = (context as ContextWrapper).baseContext
        shadowOf(context).setCurrentFocus(this)
        setText(text)
    }

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    val toast: String? get() = ShadowToast.getTextOfLatestToast()

    /** Does [action] and waits for the toast it brings (the same words may be showing already). */
    fun expectToast(message: String, action: () -> Unit) {
        val shown = ShadowToast.shownToastCount()
        action()
        waitUntil(message) { ShadowToast.shownToastCount() > shown && toast == message }
    }

    val Activity.root: View get() = window.decorView

    /** The view of the screen shown last in the activity (screens share ids with what they cover). */
    val FragmentActivity.top: View get() = supportFragmentManager.fragments.last { it.view != null }.requireView()

    /** Every fragment the activity holds, those inside other fragments too. */
    val FragmentActivity.allFragments: List<Fragment>
        get() = generateSequence(supportFragmentManager.fragments) { level -> level.flatMap { it.childFragmentManager.fragments }.ifEmpty { null } }.flatten().toList()

    /** A picture saved to the media store, as a camera app would save it; returns its file path. */
    fun mediaStoreImage(): String {
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return path
    }

    /** Answers the open "Please Choose!!" prompt with Gallery and taps the first picture the sheet lists. */
    fun pickFromGallery(activity: FragmentActivity) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.allFragments.filterIsInstance<GalleryImages>().last()
        sheet.requireView().rows(R.id.recycler_gallery_images).first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the open "Please Choose!!" prompt with Camera and hands back the camera app's picture. */
    fun takePicture(activity: Activity) {
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) { "no camera asked for" }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)))
    }

    /** Taps a date field and sets a day in the picker that opens. */
    fun View.pickDate(id: Int, year: Int, month: Int, day: Int) {
        click(id)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(year, month, day)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A driver made the way the app makes one (code, check, sign-up), through its own ApiClient. */
    fun registerDriver(phone: String = "0812" + (1000000..9999999).random(), password: String = "rahasia1",
                       withDocuments: Boolean = true): Pair<String, String> {
        val api = appController.retrofitClient()
        api.verifyNumber(hashMapOf("phone" to phone)).blockingFirst()
        api.verifyOtp(hashMapOf("phone" to phone, "otp" to server.lastCodeFor(phone))).blockingFirst()
        val token = api.SignupDriver(mapOf("fname" to "andi", "phone" to phone, "email" to "$phone@mail.test",
            "password" to password, "confirm_password" to password)).blockingFirst().token
        if (withDocuments) for (kind in listOf("dvrInsurance", "dvrLicence", "vehInsurance", "vehPermit", "vehRegistration")) {
            val fields = mapOf("filefor" to kind, "expDate" to "1-1-2030", "licenceexp" to "1-1-2030", "licenceNo" to "L1",
                "insurancenumber" to "I1", "registrationnumber" to "R1").mapValues { RequestBody.create(null, it.value) }
            val file = MultipartBody.Part.createFormData("file", "$kind.jpg", RequestBody.create(null, byteArrayOf(1, 2, 3)))
            api.Uploaddocs("id", token, fields, file).blockingFirst()
        }
        return phone to password
    }

    /** Logs in on the login screen. */
    fun login(phone: String, password: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.root.type(R.id.edt_phone, phone)
        main.root.type(R.id.edt_password, password)
        main.root.click(R.id.btn_login)
        return main
    }

    /**
     * A driver with documents, logged in, on the home screen, after taking [orders] (as Accept would)
     * and whatever [beforeOpening] does with the driver's id.
     */
    fun homeScreen(vararg orders: String, beforeOpening: (String) -> Unit = {}): BottomActivity {
        val (phone, password) = registerDriver()
        login(phone, password)
        val intent = waitForStart(BottomActivity::class.java)
        for (order in orders) appController.retrofitClient().AcceptNewRequest("id", SharedHelper.getToken(app, "token"), order).blockingFirst()
        beforeOpening(SharedHelper.getKey(app, "user_id"))
        homeController = Robolectric.buildActivity(BottomActivity::class.java, intent).setup()
        return homeController.get()
            .also { waitUntil("the orders") { it.root.findViewById<RecyclerView>(R.id.recycler_accepted_order)?.adapter != null } }
    }

    /** What the Firebase stand-in holds at a path now, read as the back end would read it. */
    fun readFirebase(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    /** The rows a list shows, once laid out on a phone-sized screen. */
    fun View.rows(id: Int): List<View> {
        val list = findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
