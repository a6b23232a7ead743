/*
 * When Firebase Messaging issues a new registration token, this prints the token and stores it
 * through SharedHelper under the key "fcmId".
 */
package com.bridabex.driver.Firebase

import com.bridabex.driver.utility.baseClass.SharedHelper
import com.google.firebase.messaging.FirebaseMessagingService

class FirebaseIDService : FirebaseMessagingService() {

    override fun onNewToken(token: String?) {
        println("token$token")
        SharedHelper
                .putToken(applicationContext, "fcmId", token)
    }

}
