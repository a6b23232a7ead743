/*
 * Lets a user change their password: the form has old and new fields, each with an eye icon that
 * toggles masking, plus a submit button. On submit, if both fields are non-empty, the values go
 * into a map, a Lottie loader is shown, and ForgotPasswordPresenter sends the request. The
 * presenter replies through the CommonView callbacks onSucess and onFailure. Both callbacks hide
 * the loader first. The screen pops back only when the reply message matches one exact string.
 */
package com.bridabex.driver.view.fragment

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView
import com.bridabex.driver.R
import com.bridabex.driver.model.ForgotPasswordModel
import com.bridabex.driver.presenter.ForgotPasswordPresenter
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.view.activity.BottomActivity
import com.google.android.material.button.MaterialButton

import io.reactivex.disposables.CompositeDisposable

class ChangePassword : BaseFragment(), BasePresenter.CommonView {
    // true while the old password field is masked
    var boolean: Boolean = true
    // true while the new password field is masked
    var booleanNew: Boolean = true
    /**
     * Reading this before onCreateView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var compositeDisposable: CompositeDisposable
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       val view =  inflater.inflate(R.layout.fragment_change_password, container, false)
       views = view
        // This must be set before any button tap, because the click handler passes it to the
        // presenter. onCreateView runs before onViewCreated sets up the listeners. It is the base
        // class's container, which drops the requests when the view ends.
        compositeDisposable = disposable
        BottomActivity.setProfileboolean(true)
        return views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader starts hidden and becomes visible only through start() when a request is
        // sent.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_change_pass).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txt_toolbar).text = getString(R.string.change_password)
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Pops this fragment off the back stack synchronously; if fragmentManager is null,
                // nothing happens.
                fragmentManager?.popBackStackImmediate()
            }

        })


        // The flag starts true, so the first tap shows the old password as plain text and the
        // second tap masks it again. The flag and the field must change together, or the icon and
        // the text get out of step.
        requireView().findViewById<ImageView>(R.id.img_eye_old).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (boolean) {
                    boolean = false
                    requireView().findViewById<EditText>(R.id.edt_old_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    boolean = true
                    requireView().findViewById<EditText>(R.id.edt_old_password).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }

        })
        // Same toggle for the new password field; its flag is independent of the old field's flag.
        requireView().findViewById<ImageView>(R.id.img_eye_new).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (booleanNew) {
                    booleanNew = false
                    requireView().findViewById<EditText>(R.id.edt_new_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    booleanNew = true
                    requireView().findViewById<EditText>(R.id.edt_new_password).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }

        })
        requireView().findViewById<MaterialButton>(R.id.btn_change_password).setOnClickListener{
            // Only an exactly empty string is rejected, so whitespace-only input such as " "
            // passes and is sent.
            if(!requireView().findViewById<EditText>(R.id.edt_old_password).text.toString().equals(""))    {
                if(!requireView().findViewById<EditText>(R.id.edt_new_password).text.toString().equals(""))    {
                    // Each tap builds a new presenter, and every request goes into the same
                    // disposable container.
                    val presenter = ForgotPasswordPresenter(activity, compositeDisposable, this)
                    val hashMap = HashMap<String, String>()
                    hashMap.put("oldpassword",requireView().findViewById<EditText>(R.id.edt_old_password).text.toString())
                    hashMap.put("newpassword",requireView().findViewById<EditText>(R.id.edt_new_password).text.toString())
                    // The new-password text is also sent as confirmpassword, so those two values
                    // always match.
                    hashMap.put("confirmpassword",requireView().findViewById<EditText>(R.id.edt_new_password).text.toString())
                    println("change"+hashMap.keys)
                    // The loader is shown before the call so that it stays visible while the reply
                    // is pending.
                    start()
                    presenter.ChangePassword("id",hashMap)
                }   else
                    activity?.let { toast(it, "Enter Required Fields") }

            }   else
                activity?.let { toast(it, "Enter Required Fields") }

        }

    }

    override fun onSucess(objects: Any, isfrom: String) {
        stop()
        if (objects is ForgotPasswordModel) {
            val model: ForgotPasswordModel = objects
            // The strings must match exactly. Any other message, including one that differs only
            // in case, is toasted and the user stays on this screen.
            if(model.message=="Kata Sandi Diperbarui Berhasil")   {
                activity?.let {toast (it, model.message)  }
                fragmentManagers?.popBackStackImmediate()
            }    else
            activity?.let {toast (it, model.message)  }
        }
    }

    /**
     * Every failure shows the same fixed toast, whatever the throwable or isfrom value.
     */
    override fun onFailure(throwable: Throwable, isfrom: String) {
              stop()
        activity?.let {toast (it, "Kata sandi tidak cocok")  }
    }

    /**
     * requireView throws IllegalStateException if the fragment has no view when this runs.
     */
    fun start() {
        requireView().findViewById<LottieAnimationView>(R.id.lottie_change_pass).visibility = View.VISIBLE
    }

    fun stop() {
        requireView().findViewById<LottieAnimationView>(R.id.lottie_change_pass).visibility = View.GONE
    }


}
