/*
 * Shows one order's details in a bottom sheet, from either a Today or a Datas object. onCreateView
 * only inflates the layout. onViewCreated fills the same text views with labelled values and gives
 * the item list to an OrderDetailsAdapter. When both are present, order is used and orders is
 * ignored. When both are null, no views are touched.
 */
package com.bridabex.driver.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bridabex.driver.R
import com.bridabex.driver.model.Datas
import com.bridabex.driver.model.Today
import com.bridabex.driver.view.Adapter.OrderDetailsAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.disposables.CompositeDisposable

class BottomSheetFragment(val order: Today?, val orders: Datas?) : BottomSheetDialogFragment() {

    // The system recreates a shown sheet through this (after a rotation or a restart); it then
    // shows the layout's own text.
    constructor() : this(null, null)

    /**
     * Set in onViewCreated; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hostActivity: Activity
    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the dialog attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.bottom_sheet_details, container, false)
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        compositeDisposable = CompositeDisposable()
        hostActivity = activity!!


        // Each requireView() call returns the view passed in here, because onCreateView has
        // already returned it.
        if (order != null) {
            requireView().findViewById<AppCompatTextView>(R.id.txt_orderid).text =
                "Id pemesanan : " + order.orderKey
            requireView().findViewById<AppCompatTextView>(R.id.txt_orderdate).text =
                order.deliveryDate
            requireView().findViewById<AppCompatTextView>(R.id.txt_ordertime).text =
                order.deliveryTime

            // The prefix is joined to the value as it stands, so a total of 25000 shows as "Rp
            // 25000"; no grouping or decimals are added.
            requireView().findViewById<AppCompatTextView>(R.id.txt_total).text = "Rp " + order.total
            // This note is fixed text and does not depend on taxAmount.
            requireView().findViewById<AppCompatTextView>(R.id.txt_including).text =
                "(Sudah Termasuk PPN)"
            requireView().findViewById<AppCompatTextView>(R.id.txt_cust_name).text =
                "Nama: " + order.userName
            requireView().findViewById<AppCompatTextView>(R.id.txt_cust_mobile).text =
                "Telepon: " + order.userPhone

            requireView().findViewById<TextView>(R.id.txt_deliveryfee).text =
                "Rp " + order.deliveryFee
            requireView().findViewById<TextView>(R.id.txt_tax).text = "Rp " + order.taxAmount

            // The minus sign is always prepended, so a discount of 0 shows as "- Rp 0".
            requireView().findViewById<TextView>(R.id.txt_promo).text = "- Rp " + order.discount

            requireView().findViewById<AppCompatTextView>(R.id.txt_paymnettype).text =
                "Mode Pembayaran : " + order.paymentMode

            // Today items go in the third argument with null in the fourth; the Datas branch
            // reverses this, so the adapter gets exactly one non-null list.
            val adapter = OrderDetailsAdapter(
                hostActivity,
                R.layout.confirmation_details_adapter,
                order.items,
                null
            )

            requireView().findViewById<RecyclerView>(R.id.recycler_check_order).adapter = adapter

        } else if (orders != null) {
            // Same fields as the Today branch, set in a different order; the rendered result does
            // not depend on that order.
            requireView().findViewById<AppCompatTextView>(R.id.txt_orderid).text =
                "Id pemesanan : " + orders.orderKey
            requireView().findViewById<AppCompatTextView>(R.id.txt_orderdate).text =
                orders.deliveryDate
            requireView().findViewById<AppCompatTextView>(R.id.txt_ordertime).text =
                orders.deliveryTime

            requireView().findViewById<AppCompatTextView>(R.id.txt_cust_name).text =
                "Nama: " + orders.userName
            requireView().findViewById<AppCompatTextView>(R.id.txt_cust_mobile).text =
                "Telepon: " + orders.userPhone

            // Calling toString() here gives the same text as plain string concatenation.
            requireView().findViewById<AppCompatTextView>(R.id.txt_total).text =
                "Rp " + orders.total.toString()
            requireView().findViewById<AppCompatTextView>(R.id.txt_including).text =
                "(Sudah Termasuk PPN)"
            requireView().findViewById<TextView>(R.id.txt_deliveryfee).text =
                "Rp " + orders.deliveryFee
            requireView().findViewById<TextView>(R.id.txt_tax).text = "Rp " + orders.taxAmount
            requireView().findViewById<AppCompatTextView>(R.id.txt_paymnettype).text =
                "Mode Pembayaran : " + orders.paymentMode
            requireView().findViewById<TextView>(R.id.txt_promo).text = "- Rp " + orders.discount

            // Datas items go in the fourth argument, with null in the third.
            val adapter = OrderDetailsAdapter(
                hostActivity,
                R.layout.confirmation_details_adapter,
                null,
                orders.items
            )

            requireView().findViewById<RecyclerView>(R.id.recycler_check_order).adapter = adapter
        }
    }
}
