/*
 * Drives the forgot-password flow through the real login screen against the stub server.
 * codeScreen opens the screen from the login link, sends the email and waits for the code boxes,
 * then enterCode types one character per box and submits. The first test reads the mailed code
 * from the server, sets a new password, and checks that the new password logs in while the old one
 * is refused. The second test submits a code that differs from the mailed one and checks that the
 * password form stays hidden.
 */
package com.bridabex.driver

import android.view.View

import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : HostTest() {
    /**
     * Set by codeScreen; it is lateinit, so reading it before codeScreen runs throws.
     */
    private lateinit var main: MainActivity

    /** The forgot-password screen that the login screen's link opens, after the email is sent. */
    private fun codeScreen(email: String): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.root.click(R.id.txt_forgot_password)
        // Idling lets the fragment transaction started by the click run, so fragments.last() below
        // is the forgot-password screen and not the login form.
        shadowOf(main.mainLooper).idle()
        // Relies on the new screen being added after the login fragment; an empty fragment list
        // would make last() throw.
        val screen = main.supportFragmentManager.fragments.last().requireView()
        screen.type(R.id.edt_phone, email)
        screen.click(R.id.btn_phone_number)
        // Sending the email means a round trip to the server, so the test polls with waitUntil
        // instead of idling once.
        waitUntil("the code boxes") { screen.findViewById<View>(R.id.layout_otp).visibility == View.VISIBLE }
        return screen
    }

    private fun View.enterCode(code: String) {
        // Types code[i] into the i-th box, so the code needs at least four characters; a shorter
        // one throws StringIndexOutOfBoundsException. For "4821" the boxes get 4, 8, 2 and 1.
        listOf(R.id.editText_one, R.id.editText_two, R.id.editText_three, R.id.editText_four).forEachIndexed { i, id -> type(id, code[i].toString()) }
        click(R.id.btn_otp)
    }

    @Test
    fun theMailedCodeLetsTheDriverSetANewPasswordThatThenLogsIn() {
        // registerDriver gives the driver the email phone + "@mail.test", so the same address lets
        // the server look up the code it mailed.
        val (phone, _) = registerDriver()
        val email = "$phone@mail.test"
        val screen = codeScreen(email)
        screen.enterCode(server.lastCodeFor(email))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_set_password).visibility)
        screen.type(R.id.edt_password, "baru12345")
        screen.type(R.id.edt_confirm_password, "baru12345")
        screen.click(R.id.btn_forgot)
        waitForStart(MainActivity::class.java)

        login(phone, "baru12345")
        waitForStart(BottomActivity::class.java)
        // rahasia1 is registerDriver's default password, so this login tries the replaced
        // password; the refusal toast must come and no activity may be started.
        val old = login(phone, "rahasia1")
        waitUntil("the refusal") { toast == "Nomor ponsel atau kata sandi salah" }
        assertNull(shadowOf(old).peekNextStartedActivity())
    }

    @Test
    fun aWrongCodeKeepsThePasswordFormClosed() {
        val (phone, _) = registerDriver()
        val email = "$phone@mail.test"
        val screen = codeScreen(email)
        // Picks a code that cannot match: "1111" only when the real code is "0000", otherwise
        // "0000".
        screen.enterCode(if (server.lastCodeFor(email) == "0000") "1111" else "0000")
        // Asserted right after the click without waiting, so the refusal toast is expected to
        // appear during the click itself.
        assertEquals("Masukkan OTP yang valid", toast)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_set_password).visibility)
    }
}
