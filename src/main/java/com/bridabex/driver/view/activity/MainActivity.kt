/*
 * Runs the driver sign-in screen: it reads a stored push token, checks that phone and password are
 * filled in, and sends them with the token to RegisterPresenter. The result comes back through the
 * CommonView callbacks onSucess and onFailure. A Lottie loader is shown before the request and
 * hidden at the start of both callbacks, so every request must end in one of them. On success the
 * profile and document fields are saved through SharedHelper, and the "document" value picks the
 * next screen. The register and forgot-password links load fragments into the same container.
 */
package com.bridabex.driver.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.bridabex.driver.R
import com.bridabex.driver.model.RegisterModel
import com.bridabex.driver.presenter.RegisterPresenter
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseActivity
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.fragment.ForgotPassword
import com.bridabex.driver.view.fragment.Signupfragment
import com.google.firebase.FirebaseApp

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException

import kotlinx.android.synthetic.main.activity_main.*

import timber.log.Timber

class MainActivity : BaseActivity(), BasePresenter.CommonView {
    // true while the password field masks its text
    var boolean = true
    /**
     * Filled once in onCreate from stored preferences and sent unchanged with every login request;
     * it stays empty if the read gives nothing.
     */
    private var fcmId=""
    /**
     * Assigned in onCreate from the inherited disposable and handed to each RegisterPresenter, so
     * it must be set before any click handler runs.
     */
    lateinit var compositeDisposable: CompositeDisposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        compositeDisposable=disposable
        FirebaseApp.initializeApp(activity)
        fcmId = SharedHelper.getToken(activity, "fcmId")
        println("FCM TOKen" + fcmId)
        // Each tap flips boolean and applies the matching transformation: the first tap shows the
        // text, the next masks it again.
        img_eye.setOnClickListener {

            if (boolean) {
                boolean = false
                edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                boolean = true
                edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        txt_register.setOnClickListener {

            loadFragment(Signupfragment(), R.id.container_main_activity)

        }

        txt_forgot_password.setOnClickListener {

            loadFragment(ForgotPassword(), R.id.container_main_activity)

        }
        btn_login.setOnClickListener {
            it?.let { it1 -> hideKeyboard(it1) }

            // Phone is checked before password, so with both empty only the mobile prompt is
            // shown. Length is checked without trimming, so input made only of spaces passes.
            if (edt_phone.text.toString().length > 0) {
                if (edt_password.text.toString().length > 0) {
                    showanim()

                    val map = HashMap<String, String>()
                    map["username"] = edt_phone.text.toString()
                    map["password"] = edt_password.text.toString()
                    map["fcmId"] = fcmId
                    // Minus on a map returns a new map without that key, so the log line leaves
                    // out the password while the map sent below still holds it.
                    println("login tag"+(map - "password"))
                    // A new presenter is made on each tap, and this activity is passed as the view
                    // that receives the result.
                    RegisterPresenter(activity, compositeDisposable, this).Login(map);

                } else {
                    toast(activity, getString(R.string.enter_password))
                }

            } else {
                toast(activity, getString(R.string.type_mobile))
            }
        }

    }
    private fun showanim() {
        lottie_main_loader.playAnimation()
        lottie_main_loader.visibility = View.VISIBLE
    }

    private fun stopanim() {
        lottie_main_loader.pauseAnimation()
        lottie_main_loader.visibility = View.GONE
    }


    /**
     * Only a RegisterModel is handled. Any other type still stops the loader but leaves the screen
     * unchanged.
     */
    override fun onSucess(objects: Any, isfrom: String) {
        stopanim()
        when (objects) {
            is RegisterModel -> {
                toast(activity,objects.message)
                // Every field is read from data[0], so the response must carry at least one entry
                // in data.
                SharedHelper.putKey(activity,"name",objects.data[0].name)
                SharedHelper.putKey(activity,"email",objects.data[0].email)
                SharedHelper.putKey(activity,"phone",objects.data[0].phone)
                SharedHelper.putToken(activity,"token",objects.token)
                SharedHelper.putKey(activity,"avatar",objects.fileurl)
                SharedHelper.putKey(activity,"user_id",objects.data[0].userId)
                SharedHelper.putKey(activity,"document",objects.data[0].document)
                // The compare ignores case, so "uploaded" also leads to BottomActivity. Any other
                // value, including an empty one, goes to DocumentActivity. Both branches save the
                // same licence, insurance, permit and registration keys first.
                if(objects.data[0].document.equals("Uploaded",true))
                {
                    SharedHelper.putKey(activity,"dvrLicence",objects.data[0].dvrLicence)
                    SharedHelper.putKey(activity,"dvrLicenceExpDate",objects.data[0].dvrLicenceExpDate)
                    SharedHelper.putKey(activity,"dvrLicenceNo",objects.data[0].dvrLicenceNo)


                    SharedHelper.putKey(activity,"dvrInsurance",objects.data[0].dvrInsurance)
                    SharedHelper.putKey(activity,"dvrInsuranceExpDate",objects.data[0].dvrInsuranceExpDate)


                    SharedHelper.putKey(activity,"vehInsurance",objects.data[0].vehInsurance)
                    SharedHelper.putKey(activity,"vehInsuranceExpDate",objects.data[0].vehInsuranceExpDate)
                    SharedHelper.putKey(activity,"vehInsuranceNo",objects.data[0].vehInsuranceNo)

                    SharedHelper.putKey(activity,"vehPermit",objects.data[0].vehPermit)
                    SharedHelper.putKey(activity,"vehPermitExpDate",objects.data[0].vehPermitExpDate)

                    SharedHelper.putKey(activity,"veregistration",objects.data[0].veregistration)
                    SharedHelper.putKey(activity,"veregistrationExpDate",objects.data[0].veregistrationExpDate)
                    SharedHelper.putKey(activity,"veregistrationNo",objects.data[0].veregistrationNo)
                    Timber.e("token received")
                   // finish ends this screen after the next one is requested, so back does not
                   // return to login.
                   setTntent(BottomActivity::class.java,0)
                    finish()
                }else{
                    SharedHelper.putKey(activity,"dvrLicence",objects.data[0].dvrLicence)
                    SharedHelper.putKey(activity,"dvrLicenceExpDate",objects.data[0].dvrLicenceExpDate)
                    SharedHelper.putKey(activity,"dvrLicenceNo",objects.data[0].dvrLicenceNo)


                    SharedHelper.putKey(activity,"dvrInsurance",objects.data[0].dvrInsurance)
                    SharedHelper.putKey(activity,"dvrInsuranceExpDate",objects.data[0].dvrInsuranceExpDate)


                    SharedHelper.putKey(activity,"vehInsurance",objects.data[0].vehInsurance)
                    SharedHelper.putKey(activity,"vehInsuranceExpDate",objects.data[0].vehInsuranceExpDate)
                    SharedHelper.putKey(activity,"vehInsuranceNo",objects.data[0].vehInsuranceNo)

                    SharedHelper.putKey(activity,"vehPermit",objects.data[0].vehPermit)
                    SharedHelper.putKey(activity,"vehPermitExpDate",objects.data[0].vehPermitExpDate)

                    SharedHelper.putKey(activity,"veregistration",objects.data[0].veregistration)
                    SharedHelper.putKey(activity,"veregistrationExpDate",objects.data[0].veregistrationExpDate)
                    SharedHelper.putKey(activity,"veregistrationNo",objects.data[0].veregistrationNo)

                    // These extras tell DocumentActivity it was opened to add documents and was
                    // started from this screen.
                    var intent = Intent(this,DocumentActivity::class.java)
                    intent.putExtra("from","add")
                    intent.putExtra("loadpage","mainactivity")
                    startActivity(intent)
                    finish()


                }
            }


        }
    }

    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        stopanim()
        toast(activity, throwable.toString() )
        Utiles.errorbody(throwable, activity);

    }

    /**
     * Uses the window token of the given view, here the login button. Flag 0 asks for no special
     * hide behavior.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
