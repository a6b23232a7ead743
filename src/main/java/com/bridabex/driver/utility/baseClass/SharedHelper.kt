/*
 * Stores and reads strings and booleans in two private preference files. "Cache" holds general
 * keys and status flags, and "Token" holds tokens. Each method reopens its file from the given
 * context and keeps it, plus any editor, in shared fields that the next call replaces.
 */
package com.bridabex.driver.utility.baseClass

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import io.reactivex.annotations.NonNull

object SharedHelper {
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * Writes use apply, so later reads in this process see the value at once while saving to disk
     * happens in the background.
     */
    @SuppressLint("CommitPrefEdits")
    @NonNull
    fun putKey(context: Context, key: String, value: String) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE)
        editor = sharedPreferences!!.edit()
        editor!!.putString(key, value)
        editor!!.apply()
    }

    @NonNull
    fun getKey(contextGetKey: Context, key: String): String {
        sharedPreferences = contextGetKey.getSharedPreferences("Cache", Context.MODE_PRIVATE)
        // Returns "" when the key was never stored, so callers cannot tell an unset key from a
        // stored empty string.
        return sharedPreferences!!.getString(key, "")!!
    }

    @NonNull
    fun clearSharedPreferences(context: Context) {
        // Only "Cache" is cleared; tokens in the "Token" file survive.
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE)
        sharedPreferences!!.edit().clear().apply()
    }

    // for token
    @SuppressLint("CommitPrefEdits")
    @NonNull
    fun putToken(context: Context, key: String, value: String?) {
        sharedPreferences = context.getSharedPreferences("Token", Context.MODE_PRIVATE)
        editor = sharedPreferences!!.edit()
        // A null value removes the key, so getToken then returns "" for it.
        editor!!.putString(key, value)
        editor!!.apply()
    }

    @NonNull
    fun getToken(contextGetKey: Context, key: String?): String {
        sharedPreferences = contextGetKey.getSharedPreferences("Token", Context.MODE_PRIVATE)
        return sharedPreferences!!.getString(key, "")!!
    }

    //for boolean value
    @SuppressLint("CommitPrefEdits")
    @NonNull
    fun putStatus(context: Context, key: String, value: Boolean?) {
        sharedPreferences = context.getSharedPreferences("Cache", Context.MODE_PRIVATE)
        editor = sharedPreferences!!.edit()
        // value must not be null; a null argument throws at this unwrap.
        editor!!.putBoolean(key, value!!)
        editor!!.apply()
    }

    @NonNull
    fun getStatus(contextGetKey: Context, key: String): Boolean? {
        sharedPreferences = contextGetKey.getSharedPreferences("Cache", Context.MODE_PRIVATE)
        // A missing key reads as false, so the result is never null despite the nullable return
        // type.
        return sharedPreferences!!.getBoolean(key, false)
    }
}
