/*
 * Runs sign-up through the login screen's register link against the stub server. fill types the
 * five fields and taps sign-up, the server sends a code, enterCode types it one character per box,
 * and a correct code leads to DocumentActivity. Other tests cover each validation toast, a wrong
 * code, resending once the timer ends, the timer after the code screen is left, and a phone that
 * is already registered. Every test uses the same fixed phone; HostTest starts a new stub server
 * for each test, so the number starts out unregistered.
 */
package com.bridabex.driver

import android.view.View
import android.widget.LinearLayout

import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.DocumentActivity
import com.bridabex.driver.view.activity.MainActivity

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignupTest : HostTest() {
    /**
     * Unregistered at the start of each test, except where a test registers it first.
     */
    private val phone = "081277700011"

    /**
     * Set by signupScreen; the tests use it for strings, the looper and the back stack.
     */
    private lateinit var main: MainActivity

    /** The sign-up screen that the login screen's link opens (it shares ids with the login form). */
    private fun signupScreen(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.root.click(R.id.txt_register)
        shadowOf(main.mainLooper).idle()
        // The sign-up fragment sits on top of the login form, and ids such as edt_phone exist in
        // both, so all lookups go through this view.
        return main.supportFragmentManager.fragments.last().requireView()
    }

    /**
     * The defaults are valid input, and each validation case overrides one field. confirm defaults
     * to password, so a changed password still matches.
     */
    private fun View.fill(name: String = "andi", phone: String = this@SignupTest.phone, email: String = "andi@mail.test",
                          password: String = "rahasia1", confirm: String = password) {
        type(R.id.edt_name, name)
        type(R.id.edt_phone, phone)
        type(R.id.edt_email, email)
        type(R.id.edt_password, password)
        type(R.id.edt_confirm_password, confirm)
        click(R.id.singup)
    }

    private fun View.enterCode(code: String) {
        // The sign-up boxes have their own ids; code[i] goes into box i, so the code needs four
        // characters.
        listOf(R.id.edit_one, R.id.edit_two, R.id.edit_three, R.id.edit_four).forEachIndexed { i, id -> type(id, code[i].toString()) }
        click(R.id.btn_otp_reg)
    }

    @Test
    fun validFieldsAndTheSentCodeMakeTheDriverAndOpenTheDocuments() {
        val screen = signupScreen()
        screen.fill()
        waitUntil("the code boxes") { screen.findViewById<LinearLayout>(R.id.layout_otp_reg).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.lyt_reg).visibility)
        screen.enterCode(server.lastCodeFor(phone))
        val next = waitForStart(DocumentActivity::class.java)
        assertEquals("add", next.getStringExtra("from"))
        assertEquals("signupfragment", next.getStringExtra("loadpage"))
        assert(SharedHelper.getToken(app, "token").isNotEmpty())
    }

    @Test
    fun eachMissingOrWrongFieldHasItsToastAndSendsNothing() {
        val screen = signupScreen()
        // Each Triple names the field to override, its value and the expected toast; "" stands for
        // the name field. Only one field is wrong per case, so the toast shows which check fired.
        val cases = listOf(
            Triple("", "", R.string.enter_name), Triple("phone", "", R.string.type_mobile),
            Triple("email", "", R.string.enter_email), Triple("email", "andi@", R.string.mail_check),
            Triple("password", "", R.string.enter_password), Triple("confirm", "lain", R.string.password_mismatch)
        )
        for ((field, value, message) in cases) {
            when (field) {
                "" -> screen.fill(name = value)
                "phone" -> screen.fill(phone = value)
                "email" -> screen.fill(email = value)
                "password" -> screen.fill(password = value)
                else -> screen.fill(confirm = value)
            }
            // Asserted without waiting, so each check must refuse the form before any request.
            assertEquals(main.getString(message), toast)
        }
        // A null code for the phone shows that no code was ever sent to it.
        assertNull(server.lastCodeFor(phone))
    }

    @Test
    fun wrongCodeIsRefusedAndANewCodeCanBeSentOnceTheTimerRunsOut() {
        val screen = signupScreen()
        screen.fill()
        waitUntil("the code boxes") { screen.findViewById<View>(R.id.layout_otp_reg).visibility == View.VISIBLE }
        val first = server.lastCodeFor(phone)
        screen.enterCode(if (first == "0000") "1111" else "0000")
        assertEquals("Masukkan OTP yang valid", toast)

        // The resend link stays hidden while the countdown runs.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.txt_resend_otp).visibility)
        // idleFor moves the paused main looper's clock on by 61 seconds, running the countdown to
        // its end with no real waiting.
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(61))
        screen.click(R.id.txt_resend_otp)
        waitUntil("a second code") { screen.findViewById<View>(R.id.timer1).visibility == View.VISIBLE }
        // Two outbox messages starting with the phone mean that the resend reached the server.
        assertEquals(2, server.outbox.count { it.startsWith(phone) })
        // The newest code is the one that must be accepted.
        screen.enterCode(server.lastCodeFor(phone))
        waitForStart(DocumentActivity::class.java)
    }

    @Test
    fun leavingTheCodeScreenStopsItsTimer() {
        val screen = signupScreen()
        screen.fill()
        waitUntil("the code boxes") { screen.findViewById<View>(R.id.layout_otp_reg).visibility == View.VISIBLE }
        // Leaves the code screen at once; after 61 seconds of looper time, the stored "otp" key
        // must still hold the code that was sent.
        main.supportFragmentManager.popBackStackImmediate()
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(61))
        assertEquals(server.lastCodeFor(phone), SharedHelper.getKey(app, "otp"))
    }

    @Test
    fun aPhoneAlreadyTakenIsRefusedWithTheServersMessage() {
        // Registers the same phone through the API first, so the form's sign-up is refused.
        registerDriver(phone = phone)
        val screen = signupScreen()
        screen.fill()
        waitUntil("the refusal") { toast == "Nomor ponsel sudah terdaftar" }
        // Checks only that the code boxes are not visible, so either GONE or INVISIBLE passes.
        assertNotEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_otp_reg).visibility)
    }
}
