/*
 * Lists past deliveries in a RecyclerView, one row per Datas entry, using an item layout supplied
 * by the caller. Each row shows the customer name, the status, the date and time, and a round
 * profile picture. Tapping a row sends that entry, together with the adapter's single
 * CompanyAddress1, back through HistoryDetailsInterface.
 */
package com.bridabex.driver.view.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bridabex.driver.R
import com.bridabex.driver.model.CompanyAddress1
import com.bridabex.driver.model.Datas
import com.bridabex.driver.utility.GlideApp

class HistoryAdapter(
    val context: Context,
    val itemview: Int,
    val detailspositioninterface: HistoryDetailsInterface,
    val data: List<Datas>,
    val address: CompanyAddress1
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(itemview, parent, false))

    override fun getItemCount(): Int = data.size
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.parentlayout.setOnClickListener {
            // Every row passes the same address object; only the Datas entry differs by position.
            detailspositioninterface.passposition(data[position], address)
        }
        // capitalize upper-cases only the first character and leaves the rest unchanged.
        holder.txt_customer_name.text = data[position].userName.capitalize()
        holder.txt_delivery_status.text = data[position].deliveryStatus.capitalize()
        // Date and time are joined by a bare comma, so date D and time T show as "D,T".
        holder.txt_date_time.text = data[position].deliveryDate + "," + data[position].deliveryTime
        // Glide loads the profile image asynchronously and crops it to a circle before placing it
        // in the image view.
        GlideApp.with(context).load(data[position].userProfile )
            .apply(RequestOptions.circleCropTransform())
            .into(holder.image_profile)

    }
    interface HistoryDetailsInterface {
        fun passposition(orderNumber: Datas, address: CompanyAddress1)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentlayout: LinearLayout = itemView.findViewById(R.id.lyt_history)
        val txt_date_time: AppCompatTextView = itemView.findViewById(R.id.txt_date_time)
        val txt_delivery_status: AppCompatTextView = itemView.findViewById(R.id.txt_delivery_status)
        val txt_customer_name: AppCompatTextView = itemView.findViewById(R.id.txt_customer_name)
        val image_profile: AppCompatImageView = itemView.findViewById(R.id.image_profile)

    }
}
