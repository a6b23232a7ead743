/*
 * Receives Firebase Cloud Messaging pushes and turns their "message" data value into a sticky
 * EventBus event plus a system notification that opens BottomActivity with "status" "1" and the
 * text under "Notification". onMessageReceived picks the builder by API level: Sendnotification on
 * Android O and later, which first registers a channel, and sendNotification below O. onNewToken
 * subscribes the app to the "topic" topic and hands each refreshed token to SharedHelper under the
 * key "tok".
 */
package com.bridabex.driver.view.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bridabex.driver.R
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.eventbus.Filtertype
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.greenrobot.eventbus.EventBus

@SuppressLint("Registered")
class MyFireBaseMessagingService : FirebaseMessagingService() {

    /**
     * Holds only the latest token seen by this service instance; nothing here reads it back.
     */
    private var str_token: String? = null

    /**
     * Annotated for O, but the body checks the version itself, so the older path is still chosen
     * on earlier devices.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        super.onMessageReceived(remoteMessage)
        println("enter the onmessage recieve" + remoteMessage)
        if (remoteMessage.data != null) {
            Log.d(TAG, "From: " + remoteMessage.from)
            Log.d(TAG, "Notification Message Body: " + remoteMessage.data)

            // Only a present "message" is posted to the event bus, but a notification is shown
            // either way, without text when there is none.
            if (remoteMessage.data.get("message") != null) {
                checknotification(remoteMessage.data.get("message")as String)

            }
            // Missing text becomes an empty string, so both builders always get a non-null body.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Sendnotification(remoteMessage.data["message"] ?: "")

            } else {
                sendNotification(remoteMessage.data["message"] ?: "")

            }
        } else {
            Log.d(TAG, "FCM Notification failed")
        }


    }


    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: " + token)
        // Runs on every token refresh, so the topic subscription is repeated each time.
        FirebaseMessaging.getInstance().subscribeToTopic("topic")

        Log.d(TAG, "Refreshed token: " + token)
        println("enter the email status" + token)

        str_token = token
        SharedHelper.putToken(this@MyFireBaseMessagingService, "tok", token)
    }



    /**
     * Pre-O path: notification ID 0 and request code 0, so each new push replaces the previous
     * notification from this path.
     */
    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, BottomActivity::class.java)
        intent.putExtra("status", "1");
        intent.putExtra("Notification", messageBody);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once, so a second tap after reuse does
        // nothing.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT < 26)
            notificationBuilder = NotificationCompat.Builder(this)
        else
            notificationBuilder = NotificationCompat.Builder(this, "")


        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setPriority(4)
            .setContentIntent(pendingIntent)
        // The second argument is the icon level, used only when the drawable is a level-list.
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder), 1)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    /**
     * Returns the launcher icon on every API level; on Lollipop and later it also sets the
     * builder's accent colour to transparent as a side effect.
     */
    private fun getNotificationIcon(notificationBuilder: NotificationCompat.Builder): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.color = ContextCompat.getColor(applicationContext, android.R.color.transparent)
            return R.mipmap.ic_launcher
        }
        return R.mipmap.ic_launcher
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun Sendnotification(messageBody: String) {

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelID = "id_product"

        val name = "Product"
        val Description = "Notifications regarding our products"
        val importance = NotificationManager.IMPORTANCE_MAX



        val mChannel = NotificationChannel(
            channelID, name, importance)

        mChannel.description = Description
        mChannel.enableLights(true)
        // Called on every push, which is harmless because re-creating an existing channel ID keeps
        // its importance and only updates name and description.
        notificationManager.createNotificationChannel(mChannel)


        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val NotificationIntent: Intent

        NotificationIntent = Intent(this, BottomActivity::class.java)
        NotificationIntent.putExtra("status", "1");
        NotificationIntent.putExtra("Notification", messageBody);


        // Fixed request code 123 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras, so tapping always opens the newest message.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 123, NotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(applicationContext, channelID).setChannelId(
            channelID
        )
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentTitle(resources.getString(R.string.app_name))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setSound(defaultSoundUri)
            .setContentText(messageBody)
            .setWhen(System.currentTimeMillis())

        builder.setSmallIcon(getNotificationIcon(builder), 1)
        // Fixed ID 1 means each push replaces the last notification on this path instead of
        // stacking.
        notificationManager.notify(1, builder.build())


    }

    /**
     * postSticky keeps the latest Filtertype, so a subscriber that registers after the push still
     * receives the most recent message.
     */
    fun checknotification(message : String){
        EventBus.getDefault().postSticky(Filtertype(message))
    }


    companion object {
        private val TAG = "MyFirebaseMsgService"
    }
}
