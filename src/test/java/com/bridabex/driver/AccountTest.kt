/*
 * Drives the driver's account screens on Robolectric through the helpers of HostTest: the history
 * tab and its order sheet, the profile with sign-out and documents, profile editing with its
 * checks and the phone code, password change, account blocking from the Firebase proof_status
 * value, and back navigation between tabs. Most tests start from homeScreen(), switch tabs with
 * tab(), act on views, and then check toasts, SharedHelper keys or the stub server through
 * appController.retrofitClient(). Because network replies arrive asynchronously, waitUntil polls
 * for them, while purely local UI steps only idle the main looper. The static
 * BottomActivity.profileboolean is shared across tests and is reset before each one.
 */
package com.bridabex.driver

import android.Manifest
import android.app.AlertDialog
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment

import com.bridabex.driver.utility.appControl.appController
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.DocumentActivity
import com.bridabex.driver.view.activity.MainActivity
import com.bridabex.driver.view.fragment.BottomSheetHistoryFragment
import com.bridabex.driver.view.fragment.ChangePassword
import com.bridabex.driver.view.fragment.EditProfileFragment
import com.bridabex.driver.view.fragment.HistoryFragment
import com.bridabex.driver.view.fragment.OrderFragment
import com.bridabex.driver.view.fragment.ProfileFragment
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

import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class AccountTest : HostTest() {
    /**
     * A getter, not a stored value, so each read fetches the token again; this lets a test keep
     * the pre-sign-out token in oldToken and compare it with later state.
     */
    private val token get() = SharedHelper.getToken(app, "token")

    @Before
    fun freshProcess() {
        // profileboolean is static, so a profile visit in an earlier test would otherwise change
        // where back leads in the next one.
        BottomActivity.profileboolean = false
        grantLocation()
    }

    /**
     * Selecting the menu item only schedules the fragment change, so the looper is idled before
     * `top` is read; otherwise the previous tab's screen would be returned.
     */
    private fun BottomActivity.tab(id: Int): View {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        shadowOf(mainLooper).idle()
        return top
    }

    /**
     * Takes the last fragment that has a view, which is the one on screen; it throws if none has a
     * view or if that fragment is not a T.
     */
    private inline fun <reified T : Fragment> BottomActivity.shown(): T = supportFragmentManager.fragments.last { it.view != null } as T

    @Test
    fun historyListsPastOrdersAndOpensTheirDetails() {
        val home = homeScreen("ord2")
        // Completing and reviewing the order directly on the server leaves exactly one past order,
        // rated 5, for the history list to show.
        appController.retrofitClient().Updatestatus("id", token, "ord2", "completed").blockingFirst()
        appController.retrofitClient().Reviews("id", token, mapOf("orderId" to "ord2", "rating" to "5")).blockingFirst()
        val history = home.tab(R.id.navigation_dashboard)
        // The history list fills only after its request returns, so the test polls instead of
        // idling once.
        waitUntil("the past orders") { history.rows(R.id.recycler_history).isNotEmpty() }
        val row = history.rows(R.id.recycler_history).single()
        assertEquals("Budi santoso", row.text(R.id.txt_customer_name))
        row.performClick()
        shadowOf(home.mainLooper).idle()
        // Tapping a row opens the details as a BottomSheetHistoryFragment; single() also asserts
        // that only one sheet opened.
        val sheet = home.supportFragmentManager.fragments.filterIsInstance<BottomSheetHistoryFragment>().single().requireView()
        assertEquals("Delivered", sheet.text(R.id.txt_order_status))
        assertEquals("Rp 61500", sheet.text(R.id.txt_total_amt))
        assertEquals(5f, sheet.findViewById<AppCompatRatingBar>(R.id.rating_bar).rating)
        homeController.recreate() // as a rotation does; the sheet's order went with the old one
        shadowOf(home.mainLooper).idle()
        // After recreation no sheet may be restored, because its order data was held by the
        // destroyed activity.
        assertTrue(homeController.get().allFragments.none { it is BottomSheetHistoryFragment })
    }

    @Test
    fun driverWithNoPastOrderSeesTheNoOrderCard() {
        val history = homeScreen().tab(R.id.navigation_dashboard)
        // The card becomes visible only once the empty history reply has arrived.
        waitUntil("the no-order card") { history.findViewById<View>(R.id.layout_no_order).visibility == View.VISIBLE }
    }

    @Test
    fun profileShowsTheDriverSignsOutAndOpensTheDocuments() {
        val home = homeScreen()
        val profile = home.tab(R.id.navigation_profile)
        assertEquals("Andi", profile.text(R.id.text_account_name))
        // The shown phone must match the one stored at login.
        assertEquals(SharedHelper.getKey(app, "phone"), profile.text(R.id.text_account_phone))

        profile.click(R.id.layout_edit_docs)
        val docs = waitForStart(DocumentActivity::class.java)
        // These extras put DocumentActivity into edit mode, opened from the profile.
        assertEquals("edit", docs.getStringExtra("from"))
        assertEquals("profilefragment", docs.getStringExtra("loadpage"))

        // Read before sign-out, which clears the stored token.
        val oldToken = token
        profile.click(R.id.txt_signout)
        waitForStart(MainActivity::class.java)
        assertTrue(home.isFinishing)
        assertEquals("", SharedHelper.getKey(app, "user_id"))
        // The server must refuse the old token with HTTP 401 after sign-out, so signing out
        // revokes it on the server as well as locally.
        val refused = runCatching { appController.retrofitClient().DriverDetails("id", oldToken).blockingFirst() }.exceptionOrNull()
        assertEquals(401, (refused as HttpException).code())
    }

    private fun editProfile(home: BottomActivity): View {
        home.tab(R.id.navigation_profile).click(R.id.layout_edit_account)
        shadowOf(home.mainLooper).idle()
        // The edit screen is a child of ProfileFragment, so it is looked up in that fragment's
        // child manager.
        return home.shown<ProfileFragment>().childFragmentManager.fragments.filterIsInstance<EditProfileFragment>().single().requireView()
    }

    @Test
    fun editProfileChecksEachFieldBeforeSending() {
        val edit = editProfile(homeScreen())
        val phone = edit.text(R.id.edt_edit_mobile)
        // Each triple is (field, bad value, expected message), in the order the screen checks
        // them: empty email, malformed email, empty phone, empty name.
        for ((field, value, message) in listOf(Triple(R.id.edt_edit_email, "", R.string.edit_email_check),
            Triple(R.id.edt_edit_email, "andi@", R.string.valid_mail), Triple(R.id.edt_edit_mobile, "", R.string.edit_phone_check),
            Triple(R.id.edt_edit_name, "", R.string.edit_name_check))) {
            // All three fields are refilled with valid values before each case, so only the field
            // under test is wrong; the phone is kept unchanged so that no code is requested.
            edit.type(R.id.edt_edit_name, "andi"); edit.type(R.id.edt_edit_email, "andi@mail.test"); edit.type(R.id.edt_edit_mobile, phone)
            edit.type(field, value)
            edit.click(R.id.btn_update_profile)
            assertEquals(app.getString(message), toast)
        }
        // The server holds no code for an empty number, which shows the empty-phone case was
        // refused before any request.
        assertEquals(null, server.lastCodeFor(""))
    }

    @Test
    fun editProfileWithTheSamePhoneSavesNameEmailAndPicture() {
        val home = homeScreen()
        // Picking a picture from the gallery needs storage access.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mediaStoreImage()
        val edit = editProfile(home)
        edit.click(R.id.image_account)
        pickFromGallery(home)
        edit.type(R.id.edt_edit_name, "andi wijaya")
        edit.type(R.id.edt_edit_email, "andi.w@mail.test")
        edit.click(R.id.btn_update_profile)
        waitUntil("the saved profile") { toast == "Profil berhasil diperbarui" }
        assertEquals("andi wijaya", SharedHelper.getKey(app, "name"))
        assertEquals("andi.w@mail.test", SharedHelper.getKey(app, "email"))
        // The avatar is now an address on the local stub server, so the picture was uploaded.
        assertTrue(SharedHelper.getKey(app, "avatar").startsWith("http://localhost:"))
    }

    @Test
    fun editProfileWithANewPhoneChecksTheCodeSentToIt() {
        val edit = editProfile(homeScreen())
        edit.type(R.id.edt_edit_mobile, "081299988877")
        edit.click(R.id.btn_update_profile)
        // A changed phone opens a code dialog before anything is saved.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // empty boxes before any code is stored are refused here, not sent
        dialog.findViewById<View>(R.id.btn_verify).performClick()
        assertEquals(app.getString(R.string.invalid_otp), toast)
        // The server's confirmation toast means a code now exists for the new number.
        waitUntil("the code") { toast == "OTP dikirim ke 081299988877" }
        val boxes = listOf(R.id.dlg_edit_one, R.id.dlg_edit_two, R.id.dlg_edit_three, R.id.dlg_edit_four)
        // Puts one digit of the code into each of the four boxes, then verifies.
        fun enter(code: String) {
            boxes.forEachIndexed { i, id -> dialog.window!!.decorView.type(id, code[i].toString()) }
            dialog.findViewById<View>(R.id.btn_verify).performClick()
        }
        val code = server.lastCodeFor("081299988877")
        // A code certain to differ from the real one: with a real code of "0000", "1111" is sent,
        // and otherwise "0000".
        enter(if (code == "0000") "1111" else "0000")
        assertEquals(app.getString(R.string.invalid_otp), toast)
        // The real code saves the profile, including the new phone.
        enter(code)
        waitUntil("the saved profile") { toast == "Profil berhasil diperbarui" }
        assertEquals("081299988877", SharedHelper.getKey(app, "phone"))
    }

    private fun changePassword(home: BottomActivity): View {
        home.tab(R.id.navigation_profile).click(R.id.layout_change_password)
        shadowOf(home.mainLooper).idle()
        return home.shown<ChangePassword>().requireView()
    }

    @Test
    fun changePasswordNeedsBothFieldsAndTheRightOldOne() {
        val home = homeScreen()
        val screen = changePassword(home)
        screen.click(R.id.btn_change_password)
        // Both fields empty is refused locally, with no request made.
        assertEquals("Enter Required Fields", toast)
        screen.type(R.id.edt_old_password, "salah")
        screen.type(R.id.edt_new_password, "baru12345")
        screen.click(R.id.btn_change_password)
        // A wrong old password reaches the server, and its refusal is shown.
        waitUntil("the refusal") { toast == "Kata sandi tidak cocok" }

        screen.type(R.id.edt_old_password, "rahasia1")
        screen.click(R.id.btn_change_password)
        waitUntil("the change") { toast == "Kata Sandi Diperbarui Berhasil" }
        // On success the screen closes itself.
        assertTrue(home.supportFragmentManager.fragments.none { it is ChangePassword })
        // Logging in with the new password proves that the server stored it.
        login(SharedHelper.getKey(app, "phone"), "baru12345")
        waitForStart(BottomActivity::class.java)
    }

    @Test
    fun leavingChangePasswordBeforeTheReplyDropsTheReply() {
        val home = homeScreen()
        val screen = changePassword(home)
        screen.type(R.id.edt_old_password, "rahasia1")
        screen.type(R.id.edt_new_password, "baru12345")
        screen.click(R.id.btn_change_password)
        // Leaves the screen while the change request is still pending.
        screen.click(R.id.toolbar)
        val crashes = mutableListOf<Throwable>()
        val phone = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e } // where a phone ends the app
        try {
            Thread.sleep(1000) // the reply's time, had the request gone on
            // Runs whatever the reply posted to the main thread after the screen is gone.
            shadowOf(home.mainLooper).idle()
        } finally {
            // Restores the thread's own handler so later tests run as before.
            Thread.currentThread().uncaughtExceptionHandler = phone
        }
        // Any exception thrown while the reply was handled would appear here.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /**
     * Writing proof_status under the driver's node triggers the home screen's watcher; the
     * dialog's positive button must log out, return to MainActivity and clear the token.
     */
    private fun accountStatus(status: String, message: String) {
        val home = homeScreen()
        FirebaseDatabase.getInstance().getReference("drivers_data/${home.userid}/proof_status").setValue(status)
        shadowOf(home.mainLooper).idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForStart(MainActivity::class.java)
        assertEquals("", SharedHelper.getToken(app, "token"))
    }

    @Test
    fun inactiveAccountIsBlockedAndLoggedOut() = accountStatus("inactive", "Akun Anda tidak aktif. Silakan hubungi admin")

    @Test
    fun deletedAccountIsBlockedAndLoggedOut() = accountStatus("deleted", "Akun Anda telah dihapus")

    @Test
    fun aClosedHomeNoLongerWatchesTheAccount() {
        val home = homeScreen()
        // Destroys the home screen first; the dialog count taken afterwards is the baseline.
        homeController.pause().stop().destroy()
        val shown = ShadowDialog.getShownDialogs().size
        FirebaseDatabase.getInstance().getReference("drivers_data/${home.userid}/proof_status").setValue("inactive")
        shadowOf(home.mainLooper).idle()
        // No new dialog after the write means the watcher was removed with the activity.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun tabsLoadTheirScreensAndBackLeadsBackToProfileOrHomeThenOut() {
        val home = homeScreen()
        home.tab(R.id.navigation_dashboard)
        assertTrue(home.shown<Fragment>() is HistoryFragment)
        // Back from history returns to the order list and reselects the home tab.
        home.onBackPressed()
        shadowOf(home.mainLooper).idle()
        assertTrue(home.shown<Fragment>() is OrderFragment)
        assertEquals(R.id.navigation_home, home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)

        // back from a screen opened on the profile (the profile flag) returns to the profile
        editProfile(home)
        // Back from a screen opened on the profile returns to the profile and removes the edit
        // screen.
        home.onBackPressed()
        shadowOf(home.mainLooper).idle()
        assertTrue(home.shown<Fragment>() is ProfileFragment)
        assertTrue(home.allFragments.none { it is EditProfileFragment })

        home.tab(R.id.navigation_home)
        // Back from the home tab leaves the app.
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
