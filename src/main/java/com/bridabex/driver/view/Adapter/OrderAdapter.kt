/*
 * Shows a driver's orders in a RecyclerView and lets the driver move each order through its
 * delivery stages from the row itself. onBindViewHolder first resets the recycled row, then styles
 * it from the order's deliveryAgentStatus and payment_status. The start button's click handler
 * advances the stage by reading its own label, reports each new status through PassstatusInterface
 * and writes the status back into the Today item, so a later rebind redraws the same stage. The
 * three nested interfaces carry the adapter's outgoing events: tapping the order id, opening the
 * map and reporting a status.
 */
package com.bridabex.driver.view.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.driver.R
import com.bridabex.driver.model.Today
import com.google.android.material.button.MaterialButton

/**
 * itemview is the layout resource inflated for every row. The click handlers change
 * deliveryAgentStatus and payment_status on items of data, so the list's items also hold each
 * row's progress between binds.
 */
class OrderAdapter(val context: Context, val itemview:Int, val detailspositioninterface: OrderDetailsInterface, val mapintent:IntentMap, val passstatusInterface:PassstatusInterface, val data:List<Today>) : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(itemview, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int { return data.size }

    /**
     * Every listener below reads data[position] with the position captured at this bind, not the
     * holder's current adapter position.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.txt_orderid.text = "Id pemesanan: ${data[position].orderKey}"
        holder.txt_username.text = data[position].userName
        holder.txt_total.text = "Rp ${data[position].total}"
        holder.txt_address.text = data[position].address.address
        holder.cust_number.text = data[position].userPhone
        /* Nama Alamat */
        if (data[position].address.lable.isNotEmpty() || data[position].address.lable != ""){
            holder.txt_lable.visibility = View.VISIBLE
            holder.txt_lable.text = data[position].address.lable
        } else {
            holder.txt_lable.visibility = View.GONE
        }
        holder.txt_orderid.setOnClickListener {
            detailspositioninterface.passdata(data[position])
        }

        holder.img_track.setOnClickListener {
            // The map callback needs at least two coords entries. The first entry goes in as the
            // second argument and the second entry as the third.
            mapintent.datamap(
                data[position].address.address,
                data[position].address.coords[0].toDouble(),
                data[position].address.coords[1].toDouble()
            )
        }

        // The seekbar only shows progress; block user dragging
        holder.seekbar.setOnTouchListener(object :View.OnTouchListener{
            // Returning true consumes every touch, so the progress changes only through the
            // assignments in this adapter.
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return true
            }

        })


        // A recycled row may still show another order's stage, so each bind starts from the
        // layout's state.
        holder.seekbar.visibility = View.GONE
        holder.layout_seekbar.visibility = View.GONE
        holder.seekbar.progress = 0
        // The reset colour comes from stage_color, which is read once when the holder is created,
        // before any stage has recoloured these labels.
        for (stage in listOf(holder.txt_started, holder.txt_pickedup, holder.txt_delivered)) stage.setTextColor(holder.stage_color)
        holder.img_track.visibility = View.GONE
        holder.button_start.visibility = View.VISIBLE
        holder.layout_payment.visibility = View.GONE
        holder.title_payment.visibility = View.GONE
        // The verified button is shown again on each bind because its click handler hides it in
        // place.
        holder.btn_verified.visibility = View.VISIBLE

        // An empty status means the delivery has not started. Statuses not listed here leave the
        // row in the layout's state.
        when (data[position].deliveryAgentStatus) {
            "" -> {
                // "Mulai" is the label that the click handler below maps to the "started" step.
                holder.button_start.text = "Mulai"
            }
            "started" -> {
                holder.button_start.text = "Menjemput"
                holder.seekbar.visibility = View.VISIBLE
                holder.layout_seekbar.visibility = View.VISIBLE
                holder.txt_started.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            }
            "pickedup" -> {
                holder.button_start.text = "Disampaikan"
                holder.txt_pickedup.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                holder.seekbar.visibility = View.VISIBLE
                // Progress runs 0, 50 and 100 for started, picked up and delivered.
                holder.seekbar.progress = 50
                holder.img_track.visibility = View.VISIBLE
                holder.layout_seekbar.visibility = View.VISIBLE
            }
            "completed" -> {
                // A completed order whose payment is still pending shows the payment question
                // instead of the stage controls. Any other payment_status, such as "paid", hides
                // both the question and the start button.
                if (data[position].payment_status == "pending"){
                    holder.seekbar.visibility = View.GONE
                    holder.layout_seekbar.visibility = View.GONE
                    holder.button_start.visibility = View.GONE
                    holder.layout_payment.visibility = View.VISIBLE
                    holder.title_payment.visibility = View.VISIBLE
                    // For a total of 25000 this shows "Sudahkah Anda menerima Pembayaran
                    // Rp,25000".
                    holder.title_payment.text = "Sudahkah Anda menerima Pembayaran Rp,"+data[position].total.toString()
                    holder.txt_paymnettype.text = data[position].paymentMode
                } else {
                    holder.layout_payment.visibility = View.GONE
                    holder.title_payment.visibility = View.GONE
                    holder.button_start.visibility = View.GONE
                }
            }
        }

        // The button is hidden before reporting "paid", and the order is marked paid, so neither
        // this row nor a rebind of it can send the status a second time.
        holder.btn_verified.setOnClickListener {
            // Hiding the button here does not change layout_payment, which stays visible until the
            // row is bound again.
            holder.btn_verified.visibility = View.GONE
            passstatusInterface.orderstatus(data[position].orderId, "paid")
            // After this write, a rebind of a "completed" order goes to the else branch and hides
            // the payment question.
            data[position].payment_status = "paid"
        }

        holder.button_start?.setOnClickListener {
            // The current stage is decided by the button's label, so these strings must stay
            // identical to the ones set in onBindViewHolder. Any other label, or a hidden button,
            // makes the click do nothing.
            when (holder.button_start.text.toString()) {
                "Mulai" -> {
                    holder.seekbar.visibility = View.VISIBLE
                    holder.layout_seekbar.visibility = View.VISIBLE
                    holder.txt_started.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    holder.button_start.text = "Menjemput"
                    // Each step reports the new status before writing it to the model. For
                    // example, "Mulai" becomes "started", then "Menjemput" becomes "pickedup", and
                    // then "Disampaikan" becomes "completed".
                    passstatusInterface.orderstatus(data[position].orderId, "started")
                    data[position].deliveryAgentStatus = "started"
                }
                "Menjemput" -> {
                    holder.txt_pickedup.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    holder.button_start.text = "Disampaikan"
                    holder.seekbar.progress = 50
                    holder.img_track.visibility = View.VISIBLE
                    passstatusInterface.orderstatus(data[position].orderId, "pickedup")
                    data[position].deliveryAgentStatus = "pickedup"
                }
                "Disampaikan" -> {
                    // The bar is set to 100 and then hidden a few lines below, and the payment
                    // question takes its place.
                    holder.seekbar.progress = 100
                    holder.button_start.visibility = View.GONE
                    holder.img_track.visibility = View.GONE
                    holder.txt_delivered.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    passstatusInterface.orderstatus(data[position].orderId, "completed")
                    holder.seekbar.visibility = View.GONE
                    holder.layout_seekbar.visibility = View.GONE
                    // Completing the delivery always shows the payment question here, whatever
                    // payment_status holds. payment_status is only checked when the row is bound
                    // again.
                    holder.layout_payment.visibility = View.VISIBLE
                    holder.title_payment.visibility = View.VISIBLE
                    holder.title_payment.text = "Sudahkah Anda menerima pembayaran Rp."+data[position].total.toString()
                    holder.txt_paymnettype.text = data[position].paymentMode
                    data[position].deliveryAgentStatus = "completed"
                }
            }

        }

    }

    /**
     * Each view is looked up once per holder. Every layout passed as itemview must contain all
     * these ids, because a missing id makes a non-null property fail while the holder is being
     * created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentlayout: LinearLayout = itemView.findViewById(R.id.lyt_orderdetails)
        val txt_orderid: AppCompatTextView = itemView.findViewById(R.id.txt_orderid)
        val txt_username: AppCompatTextView = itemView.findViewById(R.id.txt_username)
        val txt_address: AppCompatTextView = itemView.findViewById(R.id.txt_address)
        val txt_total: AppCompatTextView = itemView.findViewById(R.id.txt_total)
        val seekbar: SeekBar = itemView.findViewById(R.id.seekbar)
        val button_start: MaterialButton = itemView.findViewById(R.id.btn_start)
        val layout_seekbar: LinearLayout = itemView.findViewById(R.id.layout_seekbar)
        val txt_started: AppCompatTextView = itemView.findViewById(R.id.txt_started)
        val txt_pickedup: AppCompatTextView = itemView.findViewById(R.id.txt_pickedup)
        val img_track: AppCompatTextView = itemView.findViewById(R.id.img_track)
        val txt_delivered: AppCompatTextView = itemView.findViewById(R.id.txt_delivered)
        val title_payment: AppCompatTextView = itemView.findViewById(R.id.title_payment)
        val layout_payment: LinearLayout = itemView.findViewById(R.id.layout_payment)
        val txt_paymnettype: AppCompatTextView = itemView.findViewById(R.id.txt_paymnettype)
        val btn_verified: MaterialButton = itemView.findViewById(R.id.btn_verified)
        val cust_name: AppCompatTextView = itemView.findViewById(R.id.txt_customer)
        val cust_number: AppCompatTextView = itemView.findViewById(R.id.txt_mobile_number)
        val txt_lable: AppCompatTextView = itemView.findViewById(R.id.txt_lable)
        // the stage labels' colour before a stage marks them
        val stage_color: ColorStateList = txt_started.textColors
    }

    interface OrderDetailsInterface{
        /**
         * Called with the order whose id text was tapped.
         */
        fun passdata(data:Today)
    }

    interface PassstatusInterface{
        /**
         * status is one of "started", "pickedup", "completed" or "paid".
         */
        fun orderstatus(orderId:String,status:String)
    }

    interface IntentMap{
        /**
         * The adapter passes the order's address text and the first two coords entries in that
         * order.
         */
        fun datamap(address: String,lonigtude:Double,latitude:Double)
    }

}
