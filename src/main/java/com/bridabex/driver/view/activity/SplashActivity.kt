/*
 * Shows a splash screen, makes sure both location permissions are granted, then waits five seconds
 * and sends the user to the next screen based on two stored keys. onCreate starts the permission
 * check. If the permissions are already granted, the check starts the timer at once. Otherwise it
 * asks for them, and onRequestPermissionsResult starts the same timer once the first permission is
 * granted. When the timer fires on the main thread, callIntent chooses MainActivity,
 * BottomActivity or DocumentActivity and finishes the splash. Both timer subscriptions go into the
 * inherited disposable container.
 */
package com.bridabex.driver.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import com.bridabex.driver.R
import com.bridabex.driver.utility.baseClass.BaseActivity
import com.bridabex.driver.utility.baseClass.SharedHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; results with any
     * other code are ignored.
     */
    private val REQUEST_PERMISSION_LOCATION = 10

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        checkPermissionForLocation(this)
    }

    /**
     * Every branch calls finish() after starting the next screen, so pressing back never returns
     * to the splash.
     */
    protected fun callIntent() {

        val data =
            "User_id" + SharedHelper.getKey(activity, "user_id") + "----------"
        println(data)
        // An empty "user_id" value is treated as no signed-in user, which leads to MainActivity.
        if (SharedHelper.getKey(activity, "user_id") != "") {
            // Only the exact value "Uploaded" leads to BottomActivity; any other value, including
            // an empty one, goes to DocumentActivity.
            if (SharedHelper.getKey(activity, "document") == "Uploaded") {
                setTntent(BottomActivity::class.java, 0)
                finish()
            }else{
                val intent = Intent(this, DocumentActivity::class.java)
                // Both extras are fixed strings: from=add and loadpage=mainactivity.
                intent.putExtra("from","add")
                intent.putExtra("loadpage","mainactivity")
                startActivity(intent)
                finish()
            }
        } else {
            setTntent(MainActivity::class.java, 0)
            finish()
        }

    }


    @RequiresApi(Build.VERSION_CODES.M)
    fun checkPermissionForLocation(context: Context): Boolean {
        // Returns true when the timer was started or the device is below M, and false while a
        // permission request is pending; onCreate ignores the result.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                // The timer emits once after five seconds and is observed on the main thread,
                // because callIntent starts activities.
                disposable.add(
                    Observable.timer(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {

                            callIntent()
                        })
                true
            } else {
                // The user's answer arrives later, in onRequestPermissionsResult, under
                // REQUEST_PERMISSION_LOCATION.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), REQUEST_PERMISSION_LOCATION
                )
                false
            }
        } else {
            true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSION_LOCATION -> {
                // An interrupted request gives an empty grantResults. Only index 0, the
                // fine-location result, decides; the coarse result is not checked.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    disposable.add(
                        Observable.timer(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe {

                                callIntent()
                            })
                } else {
                    // Nothing is scheduled in this branch, so the activity stays on the splash
                    // layout.
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

}
