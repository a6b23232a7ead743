package com.bridabex.driver.utility

import android.app.Activity
import android.widget.Toast

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Shows the user why a request failed: the server's "message" for an HTTP error, otherwise the
 * throwable's own message. Callers reach it as Utiles.errorbody.
 */
class Utiles {
    companion object {
        fun errorbody(throwable: Throwable, activity: Activity) {
            val body = (throwable as? HttpException)?.response()?.errorBody()?.string()
            val message = body?.let { JSONObject(it).optString("message", it) } ?: throwable.message
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
