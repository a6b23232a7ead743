/*
 * Shows image files as thumbnails in a RecyclerView and reports the tapped image's path through a
 * callback. The caller supplies the row layout, the list of file paths and the listener. Each bind
 * loads the file at that row's path with Glide into the row's image view. It also sets a click
 * listener that passes the same path to GalleryImageInterface.images.
 */
package com.bridabex.app.view.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bridabex.driver.R
import com.bridabex.driver.utility.GlideApp

import java.io.File
import java.util.ArrayList

/**
 * itemview is a layout resource id, and that layout must contain an image view with id
 * img_images_adapter or ViewHolder lookup fails.
 */
class ImageAdapter(val context:Context,
                   val itemview:Int,val listOfAllImages : ArrayList<String>,
                   val galleryImageInterface : GalleryImageInterface ):RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(itemview, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {

        return listOfAllImages.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {



        GlideApp
            .with(context).load(Uri.fromFile(File(listOfAllImages.get(position)))).into(holder.img_images_adapter)

        // The listener captures position at bind time, so after the list changes the adapter must
        // be notified so rows rebind with fresh paths.
        holder.img_images_adapter.setOnClickListener {

            galleryImageInterface.images(listOfAllImages.get(position))

        }


    }

    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        val img_images_adapter = itemView.findViewById<AppCompatImageView>(R.id.img_images_adapter)

    }


    interface GalleryImageInterface
    {

         fun images(filepath :String)
    }
}
