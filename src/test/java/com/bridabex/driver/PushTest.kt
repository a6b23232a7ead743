/*
 * Calls the app's Firebase messaging services directly, as the platform would, and inspects what
 * they leave behind. This covers the posted notification and the intent it opens, the sticky
 * Filtertype event on the default EventBus, and the tokens stored in SharedHelper, one of which is
 * sent at the next login. noEarlierEvent clears sticky events first, because the default EventBus
 * is a single shared instance that keeps them between tests.
 */
package com.bridabex.driver

import android.app.NotificationManager
import android.content.Context

import com.bridabex.driver.Firebase.FirebaseIDService
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.eventbus.Filtertype
import com.bridabex.driver.view.notification.MyFireBaseMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : HostTest() {
    /**
     * Robolectric's shadow of the notification manager, which records each posted notification.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun noEarlierEvent() = EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun messageBecomesANotificationOpeningHomeAndAnEvent() {
        // setupService creates the service and runs its onCreate; the message carries only a data
        // map with a "message" key.
        Robolectric.setupService(MyFireBaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage("/topics/topic", mapOf("message" to "Pesanan baru menunggu")))
        val posted = notifications.allNotifications.single()
        assertEquals("id_product", posted.channelId)
        assertEquals(app.getString(R.string.app_name), posted.extras.getString("android.title"))
        assertEquals("Pesanan baru menunggu", posted.extras.getString("android.text"))
        // savedIntent is the intent inside the notification's PendingIntent, so this checks what a
        // tap opens.
        val opens = shadowOf(posted.contentIntent).savedIntent
        assertEquals(BottomActivity::class.java.name, opens.component!!.className)
        assertEquals("Pesanan baru menunggu", opens.getStringExtra("Notification"))
        // A sticky event stays on the bus, so it can still be read after the call returns.
        assertEquals("Pesanan baru menunggu", EventBus.getDefault().getStickyEvent(Filtertype::class.java).message)
    }

    @Test
    fun messageWithoutTextStillNotifiesButPostsNoEvent() {
        Robolectric.setupService(MyFireBaseMessagingService::class.java).onMessageReceived(RemoteMessage("/topics/topic", mapOf("order" to "ord1")))
        // Without a "message" key the text may be absent or empty; both count as "" here.
        assertEquals("", notifications.allNotifications.single().extras.getCharSequence("android.text")?.toString() ?: "")
        assertNull(EventBus.getDefault().getStickyEvent(Filtertype::class.java))
    }

    @Test
    fun newTokenIsStoredAndSentWithTheNextLogin() {
        // This service stores its token under "tok" and subscribes to "topic", while
        // FirebaseIDService stores under "fcmId"; the fcmId value is the one the login sends, as
        // server.fcmIdOf shows.
        Robolectric.setupService(MyFireBaseMessagingService::class.java).onNewToken("token-a")
        assertEquals("token-a", SharedHelper.getToken(app, "tok"))
        assertTrue("topic" in FirebaseMessaging.getInstance().topics)
        Robolectric.setupService(FirebaseIDService::class.java).onNewToken("token-b")
        assertEquals("token-b", SharedHelper.getToken(app, "fcmId"))
        val (phone, password) = registerDriver()
        login(phone, password)
        waitForStart(BottomActivity::class.java)
        assertEquals("token-b", server.fcmIdOf(phone))
    }
}
