/*
 * Shows an order's invoice as a list built by OrderInvoiceAdapter, which gets the
 * product_details_invoice row layout and the fixed value 5. Tapping the toolbar pops the back
 * stack at once to leave the screen.
 */
package com.bridabex.driver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.driver.R
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.view.Adapter.OrderInvoiceAdapter

class OrderDetailsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = OrderInvoiceAdapter(activity,R.layout.product_details_invoice,5)
        requireView().findViewById<RecyclerView>(R.id.recycler_product_invoice).adapter = adapter

        // popBackStackImmediate runs the pop right away instead of queuing it. If no fragment
        // manager is attached, the tap does nothing.
        requireView().findViewById<Toolbar>(R.id.toolbar_order_details).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                (fragmentManager)?.popBackStackImmediate()
            }
        })
    }
}
