/*
 * A bottom sheet that shows one past order's status, date, route, amounts, payment mode and
 * rating, taken from the Datas and CompanyAddress1 passed to its constructor. It also acts as a
 * presenter view: on success or failure it hides the sheet's loading animation. A successful
 * "cancelOrder" response that is a ForgotPasswordModel shows its message, closes the sheet and
 * then notifies the listener.
 */
package com.bridabex.driver.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.bridabex.driver.R
import com.bridabex.driver.model.CompanyAddress1
import com.bridabex.driver.model.Datas
import com.bridabex.driver.model.ForgotPasswordModel
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException

import timber.log.Timber

class BottomSheetHistoryFragment(
    val orderdata: Datas?,
    val companyaddress: CompanyAddress1?,
    var callback: OnHeadlineSelectedListener?
) : BottomSheetDialogFragment(), BasePresenter.CommonView {

    // The system recreates a shown sheet through this (after a rotation or a restart); the order
    // it showed went with the old one, so this one closes.
    constructor() : this(null, null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is still inflated after this dismiss, so onViewCreated checks for null again
        // before reading any order field.
        if (orderdata == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_history, container, false)
    }

    /**
     * Called only after a successful "cancelOrder" response, once the sheet has been dismissed.
     */
    interface OnHeadlineSelectedListener {
        fun onArticleSelected()
    }

    /**
     * Set in onViewCreated and read by onSucess and onFailure; a callback arriving before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Assigned only when both the order and the company address are present; otherwise it stays
     * uninitialized.
     */
    lateinit var orderId: String

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        compositeDisposable = CompositeDisposable()
        // Fragment's host activity, kept in this class's own property
        activity = getActivity()!!
        // On a missing order or address, the layout's default texts stay and orderId is never set.
        if (orderdata == null || companyaddress == null) return

       requireView().findViewById<AppCompatTextView>(R.id.txt_order_status).text=
           orderdata.deliveryStatus.capitalize()
        requireView().findViewById<AppCompatTextView>(R.id.txt_date).text=
            orderdata.deliveryDate + "|" + orderdata.deliveryTime

        orderId = orderdata.orderId

         requireView().findViewById<AppCompatTextView>(R.id.txt_orderId).text=
        "Pesan RB: " + orderdata.orderKey
        requireView().findViewById<AppCompatTextView>(R.id.txt_from).text=
        companyaddress.address

        requireView().findViewById<AppCompatTextView>(R.id.txt_far).text=
        "Tujuan  - " + orderdata.distance

         requireView().findViewById<AppCompatTextView>(R.id.txt_to).text=
            orderdata.address.address + " " + orderdata.address.lable

         requireView().findViewById<AppCompatTextView>(R.id.txt_total).text=
            "Rp " + orderdata.subTotal

         requireView().findViewById<AppCompatTextView>(R.id.txt_tax).text=
            "Rp " + orderdata.taxAmount

         requireView().findViewById<AppCompatTextView>(R.id.txt_total_amt).text=
            "Rp " + orderdata.total

         // The minus sign is part of the label, so a discount of 5000 shows as "- Rp 5000".
         requireView().findViewById<AppCompatTextView>(R.id.txt_discount).text=
            "- Rp " + orderdata.discount

         requireView().findViewById<AppCompatTextView>(R.id.txt_del_charge).text=
            "Rp " + orderdata.deliveryFee

         requireView().findViewById<AppCompatTextView>(R.id.txt_paymnettype).text=
            "Mode Pembayaran : " + orderdata.paymentMode

        // The rating is applied only when it is non-null and not empty; non-numeric text would
        // make toFloat throw NumberFormatException.
        if (orderdata.rating != null && !orderdata.rating.equals("", true)) {
           requireView().findViewById<AppCompatRatingBar>(R.id.rating_bar).rating=
                orderdata.rating!!.toFloat()
        }
    }

    override fun onSucess(objects: Any, isfrom: String) {
        // The loading animation is hidden for every successful response, whatever its source.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_bottom_sheet)
            .visibility = View.GONE
        if (isfrom.equals("cancelOrder", true)) {
            if (objects is ForgotPasswordModel) {
                Toast.makeText(activity, objects.message, Toast.LENGTH_SHORT).show()
                // The sheet is dismissed before the listener runs, so the listener sees it already
                // closing.
                dismiss()
                callback?.onArticleSelected()
            }
        }
    }

    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
       // The loading animation is hidden, the message is logged, and the throwable is passed to
       // Utiles.errorbody with the host activity.
       requireView().findViewById<LottieAnimationView>(R.id.lottie_bottom_sheet)
           .visibility  =View.GONE
        Timber.e("errorMessage: %s", throwable.message)
        Utiles.errorbody(throwable, activity)
    }

}
