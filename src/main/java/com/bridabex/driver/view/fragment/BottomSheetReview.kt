/*
 * A bottom sheet that lets the driver rate an order by tapping one of five face images, each
 * sending the ratings "1" to "5". A tap animates the face and passes the order id and rating to
 * OrdersPresenter.Rate. A DateModel success reply shows its message and closes the sheet. Failures
 * go to Utiles.errorbody, and pending subscriptions are cleared when the view is destroyed.
 */
package com.bridabex.driver.view.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.bridabex.driver.R
import com.bridabex.driver.model.DateModel
import com.bridabex.driver.presenter.OrdersPresenter
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException

class BottomSheetReview() : BottomSheetDialogFragment(),
    BasePresenter.CommonView {

    // The order is kept in the arguments, so that a sheet the system recreates (after a rotation
    // or a restart) still rates it.
    constructor(orderId: String) : this() {
        arguments = Bundle().apply { putString("orderId", orderId) }
    }
    /**
     * The !! throws if the sheet was built with the no-argument constructor and no "orderId" was
     * ever put in its arguments.
     */
    val orderId: String get() = requireArguments().getString("orderId")!!


    private lateinit var activity: Activity
    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The disposable and the activity are set here, before the view exists, so any click
        // handled later finds both ready.
        compositeDisposable = CompositeDisposable()
        activity = getActivity()!!
        return inflater.inflate(R.layout.fragment_bottom_sheet_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Faces map left to right to ratings: terrible "1", sad "2", better "3", happy "4", fab
        // "5".
        requireView().findViewById<AppCompatImageView>(R.id.img_terrible)
            .setOnClickListener({  zoomin(requireView().findViewById(R.id.img_terrible), "1") })
        requireView().findViewById<AppCompatImageView>(R.id.img_sad)
            .setOnClickListener({  zoomin(requireView().findViewById(R.id.img_sad), "2") })
        requireView().findViewById<AppCompatImageView>(R.id.img_better)
            .setOnClickListener({  zoomin(requireView().findViewById(R.id.img_better), "3") })
        requireView().findViewById<AppCompatImageView>(R.id.img_happy)
            .setOnClickListener({  zoomin(requireView().findViewById(R.id.img_happy), "4") })
        requireView().findViewById<AppCompatImageView>(R.id.img_fab)
            .setOnClickListener({  zoomin(requireView().findViewById(R.id.img_fab), "5") })
    }

    // Animates the tapped face and submits the matching rating for the order
    fun zoomin(img_terrible: AppCompatImageView, rate: String) {
        img_terrible.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_in))
        // Each tap builds a new presenter that shares this sheet's disposable; nothing stops a
        // second tap from calling Rate again.
        val presenter =
            OrdersPresenter(
                activity,
                compositeDisposable,
                this
            )
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["rating"] = rate
        presenter.Rate("id", map)
    }

    override fun onSucess(objects: Any, isfrom: String) {
        // Any other response type is ignored, and the sheet stays open.
        if (objects is DateModel) {
            Toast.makeText(activity, objects.message, Toast.LENGTH_SHORT).show()
            dismiss()
        }
    }

    override fun onDestroyView() {
        // clear disposes the pending subscriptions so no callback touches the destroyed view,
        // while the container itself stays usable.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        // On failure the sheet stays open, so the driver can tap a face again.
        Utiles.errorbody(throwable, activity)
    }


}
