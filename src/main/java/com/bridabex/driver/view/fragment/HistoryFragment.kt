/*
 * Lists the driver's past orders. When the view is created it shows a progress bar and asks
 * NeworderPresenter for the history. The reply comes back through onSucess or onFailure, and both
 * hide the bar. A non-empty NewOrdersModel fills the list through HistoryAdapter, and anything
 * empty shows a "no orders" card instead. Tapping a row calls passposition, which opens
 * BottomSheetHistoryFragment for that order and its company address.
 */
package com.bridabex.driver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.driver.R
import com.bridabex.driver.model.CompanyAddress1
import com.bridabex.driver.model.Datas
import com.bridabex.driver.model.NewOrdersModel
import com.bridabex.driver.presenter.NeworderPresenter
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.view.Adapter.HistoryAdapter
import io.reactivex.disposables.CompositeDisposable

class HistoryFragment : BaseFragment(),HistoryAdapter.HistoryDetailsInterface,BasePresenter.CommonView,BottomSheetHistoryFragment.OnHeadlineSelectedListener{

    lateinit var compositeDisposable: CompositeDisposable
    var fragment : Fragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        views =  inflater.inflate(R.layout.fragment_history, container, false)
        // Set here so it exists before onViewCreated hands it to NeworderPresenter; the base class
        // drops its requests when the view ends.
        compositeDisposable= disposable

        return views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        views.findViewById<Toolbar>(R.id.toolbar).setLogo(R.color.colorPrimary)
        views.findViewById<TextView>(R.id.txt_toolbar).text = getString(R.string.title_history)
        // The bar goes visible before the request starts and stays visible until one of the
        // presenter callbacks hides it.
        show()
        NeworderPresenter(activity,compositeDisposable,this).History("id")
    }

    override fun onArticleSelected() {

    }

    /**
     * Any reply hides the bar, but only a NewOrdersModel changes the screen. Other reply types
     * leave the list and the card untouched.
     */
    override fun onSucess(objects: Any, isfrom: String) {
        hide()
        if(objects is NewOrdersModel){
            // A null or zero-size data list shows the card and gives the recycler no adapter. For
            // example, three orders fill three rows and the card stays hidden.
            if(objects.data!=null&&objects.data.size>0) {
                val adapter = HistoryAdapter(
                    activity, R.layout.adapter_history,
                    this as HistoryAdapter.HistoryDetailsInterface, objects.data, objects.companyAddress
                )
                views.findViewById<RecyclerView>(R.id.recycler_history).adapter = adapter
            }else{
                views.findViewById<CardView>(R.id.layout_no_order).visibility = View.VISIBLE
            }

        }
    }


    /**
     * Utiles.errorbody gets the throwable to report the failure, and the list stays as it was.
     */
    override fun onFailure(throwable: Throwable, isfrom: String) {
        hide()
        Utiles.errorbody(throwable,activity)
    }

    /**
     * The adapter passes the tapped order and its company address. This fragment is passed as the
     * sheet's listener, and onArticleSelected does nothing when it is called.
     */
    override fun passposition(orderNumber: Datas,address: CompanyAddress1) {
        val fragment = BottomSheetHistoryFragment(orderNumber,address,this as BottomSheetHistoryFragment.OnHeadlineSelectedListener)
        // With no fragment manager attached, the tap opens nothing.
        fragmentManager?.let { fragment.show(it, fragment.tag) }
    }

    /**
     * INVISIBLE hides the bar but keeps its space in the layout, unlike GONE.
     */
    fun hide() {
        views.findViewById<ContentLoadingProgressBar>(R.id.progress_bar_history).visibility =View.INVISIBLE
    }

    fun show() {
        views.findViewById<ContentLoadingProgressBar>(R.id.progress_bar_history).visibility = View.VISIBLE
    }
}
