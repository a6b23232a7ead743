/*
 * Robolectric checks of where the launch screen leads. With location granted and no stored user it
 * reaches MainActivity. A stored driver reaches BottomActivity while document is "Uploaded", and
 * DocumentActivity, marked from "add" and loadpage "mainactivity", while it is "Pending". A
 * refused location request shows the "Permission Denied" toast and starts nothing.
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : HostTest() {

    @Test
    fun launcherWithLocationGrantedAndNobodyStoredMovesOnToLogin() {
        grantLocation()
        launch()
        waitForStart(MainActivity::class.java, 8_000)
    }

    @Test
    fun storedDriverGoesHomeOnlyWithDocumentsUploaded() {
        grantLocation()
        SharedHelper.putKey(app, "user_id", "drv-1")
        SharedHelper.putKey(app, "document", "Uploaded")
        launch()
        waitForStart(BottomActivity::class.java, 8_000)

        SharedHelper.putKey(app, "document", "Pending")
        launch()
        val next = waitForStart(DocumentActivity::class.java, 8_000)
        assertEquals("add", next.getStringExtra("from"))
        assertEquals("mainactivity", next.getStringExtra("loadpage"))
    }

    @Test
    fun refusedLocationShowsTheToastAndGoesNowhere() {
        val splash = launch()
        val request = shadowOf(splash).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED, so each result handed back is a refusal.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        assertEquals("Permission Denied", toast)
        shadowOf(app).nextStartedActivity // the system's permission prompt
        // Wall time passes and the main looper drains, so a start posted for later would be
        // recorded before the final check.
        Thread.sleep(5_500)
        shadowOf(splash.mainLooper).idle()
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
