/*
 * Shows an order summary with two actions. Tapping the track-customer row starts MapsActivity, and
 * tapping the toolbar pops the back stack to leave the screen. The layout is inflated as is, and
 * nothing on it is filled in from data here.
 */
package com.bridabex.driver.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.bridabex.driver.R
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.view.activity.MapsActivity

class OrderSummaryFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new MapsActivity is started on each tap, and this fragment stays on the back stack
        // below it.
        requireView().findViewById<LinearLayout>(R.id.lyt_track_customer).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                activity.startActivity(Intent(activity, MapsActivity::class.java))
            }
        })

        // popBackStackImmediate runs the pop right away instead of queuing it. If no fragment
        // manager is attached, the tap does nothing.
        requireView().findViewById<Toolbar>(R.id.toolbar_order_summary).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                (fragmentManager)?.popBackStackImmediate()
            }
        })
    }
}
