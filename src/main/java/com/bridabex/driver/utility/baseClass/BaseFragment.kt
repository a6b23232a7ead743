/*
 * Gives fragments the same shared helpers as the activity base, tied to the fragment lifecycle.
 * onCreate captures the host activity and fragment manager, throwing if either is missing, and
 * creates the subscription container that onDestroyView clears. onAttach hands the superclass a
 * context wrapped for locale and fonts. The other helpers start activities, hide the keyboard,
 * toggle progress bars and load images through Glide.
 */
package com.bridabex.driver.utility.baseClass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.request.RequestOptions
import com.bridabex.driver.utility.GlideApp
import com.bridabex.driver.utility.appControl.appController

import io.reactivex.disposables.CompositeDisposable

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseFragment : Fragment() {
    /**
     * Renames the generated getter so it does not clash with Fragment's own getActivity().
     */
    @get:JvmName("activity")
    lateinit var activity: Activity
    lateinit var disposable: CompositeDisposable
    lateinit var views:View
    var fragmentManagers : FragmentManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposable = CompositeDisposable()
        // Both lookups fail fast with NullPointerException when the fragment has no host during
        // onCreate.
        activity = getActivity()?:throw NullPointerException()
        fragmentManagers = getFragmentManager()?:throw NullPointerException()
    }
    fun toast(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
    /**
     * Uses the same isFrom rule as the activity version: 2 finishes the host activity, 3 calls
     * finishAffinity on it, and any other value leaves it running.
     */
    fun setTntent(cObjection: Class<*>, isFrom: Int) {
        val intent = Intent(activity, cObjection)
        startActivity(intent)
        when (isFrom) {
            1 ->{

            }
            2 -> activity.finish()
            3 -> activity.finishAffinity()
        }
    }
    /**
     * Launches from the activity passed in, not from the one captured in onCreate.
     */
    fun switchintent(activity: Activity, cObjection: Class<*>) {
        val intent = Intent(activity, cObjection)
        activity.startActivity(intent)

    }
    fun hidekeyboard(activity: Activity) {

        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
//Find the currently focused view, so we can grab the correct window token from it.
        var view: View = activity.currentFocus!!
        imm!!.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing happens when the view is destroyed rather than in onDestroy, so subscriptions
        // made for one view do not outlive it, and the container stays usable for a later view.
        if(!disposable.isDisposed) disposable.clear()
    }
    // Loads the image into the view, cropped to a circle
    fun glideApp(imagePath: String, Images: ImageView) {
        // Loads through the context held by appController.mcontext, and the !! throws if get()
        // returns null.
        GlideApp.with(appController.mcontext.get()!!).load(imagePath).apply(RequestOptions.circleCropTransform()).into(Images)
    }

    override fun onAttach(context: Context) {
        // The wrapped context goes only to the superclass and is not stored here.
        super.onAttach(CalligraphyContextWrapper.wrap(ApplicationLanguageHelper.wrap(context, "in")))

    }
    fun hide(context: Context, progressBar: ContentLoadingProgressBar) {

       // Sets visibility directly, bypassing the delays in ContentLoadingProgressBar's own hide().
       progressBar.visibility=View.INVISIBLE

    }
    fun show(context: Context, progressBar: ContentLoadingProgressBar ) {

        // Sets visibility directly, bypassing the delays in ContentLoadingProgressBar's own
        // show().
        progressBar.visibility=View.VISIBLE

    }

}
