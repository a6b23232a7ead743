/*
 * Shows order line items in a RecyclerView, reading them from a list of Item or a list of Item1,
 * whichever is non-null, with items taking priority when both are set. Each row is inflated from
 * the layout resource passed as itemview. The ViewHolder pulls four text views from that row, and
 * onBindViewHolder fills them with the product, quantity, unit price and total for the row's
 * position.
 */
package com.bridabex.driver.view.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bridabex.driver.R
import com.bridabex.driver.model.Item
import com.bridabex.driver.model.Item1

public class OrderDetailsAdapter(val context: Context,val itemview:Int,val items:  List<Item>?,val items1:  List<Item1>?): RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(itemview, parent, false))
    }
    override fun getItemCount(): Int {
        // At least one list must be non-null, or counting throws NullPointerException; the count
        // comes from the same list that binding reads.
        if (items!=null)return items!!.size  else if(items1!=null)return items1!!.size
          else throw NullPointerException()
    }
    override fun onBindViewHolder(holder: OrderDetailsAdapter.ViewHolder, position: Int) {


        if (items!=null) {
            // The name cell joins product and category, so productName Rice and categoryName Food
            // give Rice - Food.
            holder.goods_name.setText(items!!.get(position).productName + " - " + items!!.get(position).categoryName)
            holder.goods_quantity.setText(items!!.get(position).quantity.toString())
            holder.unit_price.setText("Rp " + items!!.get(position).price.toString())
            holder.total.setText("Rp " + items!!.get(position).totalWithTax.toString())
        }else if(items1!=null){
            holder.goods_name.setText(items1!!.get(position).productName + " - " + items1!!.get(position).categoryName)
            holder.goods_quantity.setText(items1!!.get(position).quantity.toString())
            holder.unit_price.setText("Rp " + items1!!.get(position).price.toString())
            holder.total.setText("Rp " + items1!!.get(position).totalWithTax.toString())
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val goods_name: AppCompatTextView = itemView.findViewById(R.id.goods_name)
        val goods_quantity: AppCompatTextView = itemView.findViewById(R.id.goods_quantity)
        val unit_price: AppCompatTextView = itemView.findViewById(R.id.unit_price)
        val total: AppCompatTextView = itemView.findViewById(R.id.total)

    }

}
