/*
 * Logs in through the real login screen against the stub server and checks where the app goes
 * next. A driver with uploaded documents reaches BottomActivity, with the phone, document state,
 * permit expiry and token stored in SharedHelper. A driver without documents is sent to
 * DocumentActivity. A wrong password or empty fields start nothing.
 */
package com.bridabex.driver

import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.DocumentActivity
import com.bridabex.driver.view.activity.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : HostTest() {

    @Test
    fun driverWithDocumentsLogsInToHomeAndIsStored() {
        val (phone, password) = registerDriver()
        login(phone, password)
        val next = waitForStart(BottomActivity::class.java)
        assertEquals(BottomActivity::class.java.name, next.component!!.className)
        assertEquals(phone, SharedHelper.getKey(app, "phone"))
        // "Uploaded" and the 1-1-2030 permit expiry follow from the five documents registerDriver
        // uploads, each with expDate 1-1-2030.
        assertEquals("Uploaded", SharedHelper.getKey(app, "document"))
        assertEquals("1-1-2030", SharedHelper.getKey(app, "vehPermitExpDate"))
        assert(SharedHelper.getToken(app, "token").isNotEmpty())
    }

    @Test
    fun driverWithoutDocumentsIsSentToAddThem() {
        // withDocuments = false skips the uploads, so the server reports no documents at login.
        val (phone, password) = registerDriver(withDocuments = false)
        login(phone, password)
        val next = waitForStart(DocumentActivity::class.java)
        // These extras tell DocumentActivity that it is adding documents and that it was opened
        // from the login screen.
        assertEquals("add", next.getStringExtra("from"))
        assertEquals("mainactivity", next.getStringExtra("loadpage"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val (phone, _) = registerDriver()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.root.type(R.id.edt_phone, phone)
        main.root.type(R.id.edt_password, "salah")
        main.root.click(R.id.btn_login)
        waitUntil("the refusal") { toast == "Nomor ponsel atau kata sandi salah" }
        // peekNextStartedActivity leaves the queue as it is; null means the refusal started no
        // screen.
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnythingIsSent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.root.click(R.id.btn_login)
        // Asserted right after the click without idling, so the empty-phone check must run before
        // any request is sent.
        assertEquals(main.getString(R.string.type_mobile), toast)
        main.root.type(R.id.edt_phone, "081234")
        main.root.click(R.id.btn_login)
        // With the phone now filled in, the next missing field is the password, which gets its own
        // toast.
        assertEquals(main.getString(R.string.enter_password), toast)
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
