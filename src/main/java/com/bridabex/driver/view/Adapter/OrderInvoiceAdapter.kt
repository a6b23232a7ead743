/*
 * Supplies a RecyclerView with a number of rows fixed by the caller, each inflated from the layout
 * resource passed as itemview; getItemCount returns size unchanged, so size 3 yields three rows.
 */
package com.bridabex.driver.view.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

public class OrderInvoiceAdapter(val context: Context,val itemview:Int,val size:Int): RecyclerView.Adapter<OrderInvoiceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(itemview, parent, false))
    }
    override fun getItemCount(): Int {
        return size
    }
    override fun onBindViewHolder(holder: OrderInvoiceAdapter.ViewHolder, position: Int) {



    }


    /**
     * The holder keeps no view references beyond the inflated row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
