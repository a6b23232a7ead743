/*
 * Supplies shared plumbing for the app's activities: a base context wrapped for locale and fonts,
 * an RxJava subscription container, and helpers for navigation, fragment swapping, toasts,
 * snackbars and hiding the keyboard. disposable, activity and fragmentManager are lateinit and set
 * in onCreate, so they must not be read before it runs. onDestroy clears the container afterward.
 */
package com.bridabex.driver.utility.baseClass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.snackbar.Snackbar

import io.reactivex.disposables.CompositeDisposable

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity : AppCompatActivity(){
    lateinit var disposable: CompositeDisposable
    lateinit var activity : Activity
    lateinit var fragmentManager: FragmentManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposable = CompositeDisposable()
        activity=this
        fragmentManager = supportFragmentManager

    }

    override fun attachBaseContext(newBase: Context) {

        // The language wrapper is applied first and Calligraphy's font wrapper goes over it, with
        // the language code fixed to "in".
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ApplicationLanguageHelper.wrap(newBase, "in")))

    }

    fun glideApp(imagePath: String, Images: ImageView) {
    }


    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every collected subscription but leaves the container usable.
        if(!disposable.isDisposed) disposable.clear()
    }
    /**
     * Starts the given activity, then isFrom decides what happens to this one: 2 finishes it, 3
     * finishes it along with the activities below it of the same affinity, and 1 or any other
     * value keeps it running.
     */
    fun setTntent(cObjection: Class<*>, isFrom: Int) {
        val intent = Intent(this, cObjection)
        startActivity(intent)
        when (isFrom) {
            1 ->{

            }

            2 -> finish()


            3 -> finishAffinity()
        }
    }

    fun loadFragment( fragment: Fragment,containerViewId : Int) {
        // addToBackStack(null) lets Back undo the replace. commitAllowingStateLoss lets the swap
        // run even after state has been saved, but the change can be lost if the activity is
        // restored.
        fragmentManager.beginTransaction().replace(containerViewId, fragment).addToBackStack(null).commitAllowingStateLoss()
    }
    
    fun toast(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
    fun showSnackBar(activity: Activity, message: String, duration: Int = Snackbar.LENGTH_SHORT) {

        // Anchors the bar to the window's content view and gives it a fixed background colour with
        // white text. duration defaults to LENGTH_SHORT.
        val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, duration).setBackgroundTint(Color.parseColor("#64AD25")).setTextColor(Color.WHITE)

        val layout = snackbar.view as Snackbar.SnackbarLayout
        snackbar.show()
    }
    fun hidekeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View = this.currentFocus!!
        imm!!.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

    }



}
