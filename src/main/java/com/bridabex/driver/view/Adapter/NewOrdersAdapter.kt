/*
 * Shows incoming orders from a NewOrdersModel, one row per entry in its data list. Each row shows
 * the order key, the customer, the total and the address. Tapping the row hands the order to
 * NewOrderDetailsInterface. The accept and decline buttons report the order id with the status
 * "accept" or "decline" through AcceptResposne.
 */
package com.bridabex.driver.view.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bridabex.driver.R
import com.bridabex.driver.model.NewOrdersModel
import com.google.android.material.button.MaterialButton

class NewOrdersAdapter(
    val context: Context,
    val itemview: Int,
    val newOrderDetailsInterface: NewOrderDetailsInterface,
    val messageinterface: AcceptResposne,
    val data: NewOrdersModel
) : RecyclerView.Adapter<NewOrdersAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(itemview, parent, false))

    /**
     * The count follows the model's inner data list, which onBindViewHolder indexes by position.
     */
    override fun getItemCount(): Int = data.data.size
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txt_orderid.text = "Id pemesanan: " + data.data[position].orderKey
        holder.txt_username.text = data.data[position].userName
        // The total is shown as given, with only "Rp " placed before it.
        holder.txt_total.text = "Rp " + data.data[position].total
        holder.txt_address.text = data.data[position].address.address
        // The label view is shown only for a non-empty label; GONE removes it from the layout so
        // rows without a label collapse. Both branches set visibility because a recycled holder
        // keeps the state of the row it showed before.
        if (data.data[position].address.lable.isNotEmpty() || data.data[position].address.lable != ""){
            holder.txt_lable.visibility = View.VISIBLE
            holder.txt_lable.text = data.data[position].address.lable
        } else {
            holder.txt_lable.visibility = View.GONE
        }


        holder.parentlayout.setOnClickListener {
            newOrderDetailsInterface.neworderdetails(data.data[position])
        }
        // Decline and accept send orderId, not the orderKey shown on screen, and leave acting on
        // the choice to the listener.
        holder.btn_decline.setOnClickListener {
            messageinterface.message(data.data[position].orderId,"decline")
        }
        holder.btn_accept.setOnClickListener {
            messageinterface.message(data.data[position].orderId,"accept")
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentlayout: LinearLayout = itemView.findViewById(R.id.lyt_orderdetails)
        val txt_orderid: AppCompatTextView = itemView.findViewById(R.id.txt_orderid)
        val txt_username: AppCompatTextView = itemView.findViewById(R.id.txt_username)
        val txt_address: AppCompatTextView = itemView.findViewById(R.id.txt_address)
        val txt_total: AppCompatTextView = itemView.findViewById(R.id.txt_total)
        val btn_accept: MaterialButton = itemView.findViewById(R.id.btn_accept)
        val btn_decline: MaterialButton = itemView.findViewById(R.id.btn_decline)
        val txt_lable: AppCompatTextView = itemView.findViewById(R.id.txt_lable)

    }
}
