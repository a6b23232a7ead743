package com.bridabex.driver.utility

import android.app.Activity
import android.provider.MediaStore

import java.util.ArrayList

/**
 * Lists the file paths of the images in the device's media store, newest first.
 */
class ImageHelper {
    fun fetchGalleryImages(activity: Activity): ArrayList<String> {
        val images = ArrayList<String>()
        activity.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) images.add(cursor.getString(0))
        }
        return images
    }
}
