package com.bridabex.driver

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.bridabex.driver.utility.appControl.appController
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.MainActivity

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stubserver.StubServer

/**
 * What every test shares: the stub back end on the port the app's base_url setting names, and the
 * host's and the user's part (grant, type, click, wait).
 */
abstract class HostTest {
    lateinit var server: StubServer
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

    val Activity.root: View get() = window.decorView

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

    /** A driver with documents, logged in, on the home screen. */
    fun homeScreen(): BottomActivity {
        val (phone, password) = registerDriver()
        login(phone, password)
        return follow(BottomActivity::class.java).also { waitUntil("the orders") { it.root.findViewById<View>(R.id.spinner_data) != null } }
    }
}
