/*
 * Shows a list of image paths in a three-column grid inside a bottom sheet and hands back the one
 * the user taps. ImageAdapter builds the cells and reports a tap through images(), which closes
 * the sheet and then passes the path to the PassImageInterface given at construction. A sheet that
 * the system rebuilds through the no-argument constructor has no host activity or callback, so it
 * closes in onCreate and never builds its grid.
 */
package com.bridabex.driver.view.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.app.view.adapter.ImageAdapter
import com.bridabex.driver.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class GalleryImages(val hostActivity: Activity?, val listOfAllImages: ArrayList<String>, val passImageInterface: PassImageInterface?) : BottomSheetDialogFragment(),
    ImageAdapter.GalleryImageInterface {

    // The system recreates a shown sheet through this (after a rotation or a restart); the screen
    // that asked for a picture went with the old one, so this one closes.
    constructor() : this(null, ArrayList(), null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (passImageInterface == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery_images, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A rebuilt sheet has no host activity, so the grid gets no layout manager or adapter
        // while the dismiss from onCreate takes effect.
        if (hostActivity == null) return
        val manager = GridLayoutManager(hostActivity,3)
        requireView().findViewById<RecyclerView>(R.id.recycler_gallery_images).layoutManager = manager
        // Passing this as the adapter's GalleryImageInterface is what routes a tapped cell back
        // into images().
        var adapter = ImageAdapter(hostActivity,R.layout.adapter_images,listOfAllImages,this)
        requireView().findViewById<RecyclerView>(R.id.recycler_gallery_images).adapter = adapter
    }

    /**
     * The sheet is closed before the path is forwarded. With no callback set, the tap only closes
     * the sheet.
     */
    override fun images(filepath: String) {
        dismiss()
        passImageInterface?.imagepath(filepath)
    }

    interface PassImageInterface {
        fun imagepath(path:String)
    }
}
