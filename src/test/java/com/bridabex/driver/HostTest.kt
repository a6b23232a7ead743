package com.bridabex.driver

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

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

    /** Starts the activity that [from] asked for, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == type.name) { "expected ${type.simpleName}, started ${intent?.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun waitForStart(from: Activity, type: Class<out Activity>, timeoutMs: Long = 10_000): Intent {
        waitUntil("${type.simpleName} to start", timeoutMs) { shadowOf(from).peekNextStartedActivity()?.component?.className == type.name }
        return shadowOf(from).peekNextStartedActivity()
    }

    fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    val toast: String? get() = ShadowToast.getTextOfLatestToast()
}
