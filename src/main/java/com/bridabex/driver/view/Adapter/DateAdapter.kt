/*
 * Fills a RecyclerView with plain strings, one row per list entry, using an item layout id
 * supplied by the caller.
 */
package com.bridabex.driver.view.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bridabex.driver.R

class DateAdapter(
    val context: Context,
    val itemview: Int,
    val data: List<String>
) : RecyclerView.Adapter<DateAdapter.ViewHolder>() {
    /**
     * The supplied layout must contain a view with id txt_date, or creating the holder fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(itemview, parent, false))

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows only show text and have no click handling.
        holder.txt_date.text = data[position]

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_date: AppCompatTextView = itemView.findViewById(R.id.txt_date)

    }
}
