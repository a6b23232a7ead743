/*
 * Runs a password reset in three stages. A mobile number or email is sent through
 * ForgotPasswordPresenter. A successful reply stores the returned OTP and swaps to four
 * one-character boxes. When the joined boxes match that OTP, the new-password layout appears. Its
 * button sends password, confirm, OTP and email back through the presenter. Results arrive in
 * onSucess and onFailure, told apart by the isfrom string. The fields email, otp, responseOtp and
 * otpvie carry state between stages, so the stages must run in that order.
 */
package com.bridabex.driver.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView
import com.bridabex.driver.R
import com.bridabex.driver.model.ForgotPasswordModel
import com.bridabex.driver.presenter.ForgotPasswordPresenter
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.view.activity.MainActivity
import com.google.android.material.button.MaterialButton

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException

/**
 * Acts as the presenter's callback view and as the single TextWatcher shared by all four OTP
 * boxes.
 */
class ForgotPassword : BaseFragment(), BasePresenter.CommonView , TextWatcher {
    lateinit var compositeDisposable: CompositeDisposable
    lateinit var anim: LottieAnimationView
    /**
     * Set when the first button is pressed and sent again with the new password, so the update
     * goes to the same account that received the OTP.
     */
    lateinit var email:String
    lateinit var otp:String
    lateinit var resent_btn: TextView
    lateinit var timer_txt: TextView
    /**
     * Holds the OTP from the last successful request. The countdown's onFinish sets it to an empty
     * string, so a late entry cannot match after the minute ends.
     */
    lateinit var responseOtp:String
    /**
     * True while edt_password is masked; each eye tap flips it and swaps the transformation
     * method.
     */
    var boolean = true
    var booleanConfirm = true
    var timer: CountDownTimer? = null
    /**
     * Becomes true once the OTP layout is shown; from then on the toolbar click and the back press
     * do nothing.
     */
    var otpvie = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_forgot_password, container, false)
        views = view
        // The presenters created in forgot and updatepassword share this disposable from the base
        // fragment.
        compositeDisposable = disposable
        return views
    }

    /**
     * Needed because showloader, called from the click handlers below, carries the same API
     * requirement.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.txt_toolbar).setText(getString(R.string.forgotpassword))
        anim = view.findViewById(R.id.lottie_forgot_pass)
        requireView().findViewById<AppCompatEditText>(R.id.editText_one).addTextChangedListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.editText_two).addTextChangedListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.editText_three).addTextChangedListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.editText_four).addTextChangedListener(this)
      requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
          if (!otpvie) {
              fragmentManager?.popBackStackImmediate()

          }
      }

        try {
            // Enabled from the start, so it takes every back press. During the OTP and password
            // stages it only logs, keeping the user on this screen; before that it opens
            // MainActivity.
            val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (otpvie) {
                        System.out.println("entered backpressed" + otpvie)
                    } else {
                        System.out.println("entered backpressed else part" + otpvie)
                        switchintent(activity, MainActivity::class.java)
                    }
                }
            }
            requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resent_btn = view.findViewById(R.id.txt_rese)
        timer_txt = view.findViewById(R.id.timer)
        requireView().findViewById<MaterialButton>(R.id.btn_phone_number)?.setOnClickListener {
            try {
                hidekeyboard(activity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Only an empty field is rejected here; any other text is sent as it is.
            if (requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text.toString() != "") {
                email = requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text.toString()
                System.out.println("mobile/email" + requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text)
               showloader()
                forgot(requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text.toString())
            } else {
                toast(activity, getString(R.string.type_mobile))
            }

        }




        requireView().findViewById<ImageView>(R.id.img_eye_pass).setOnClickListener {
            if (boolean) {
                boolean = false
                requireView().findViewById<AppCompatEditText>(R.id.edt_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                boolean = true
                requireView().findViewById<AppCompatEditText>(R.id.edt_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
        requireView().findViewById<ImageView>(R.id.img_eye_cnfrm).setOnClickListener {
            if (booleanConfirm) {
                booleanConfirm = false
                requireView().findViewById<AppCompatEditText>(R.id.edt_confirm_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                booleanConfirm = true
                requireView().findViewById<AppCompatEditText>(R.id.edt_confirm_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
        // Resend calls forgot again, which also restarts the countdown; the button is hidden until
        // the previous countdown ends.
        requireView().findViewById<AppCompatTextView>(R.id.txt_rese).setOnClickListener {
            forgot(requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text.toString())
        }
        // The password fields are read as they are and are not compared here. The map keys are the
        // names the update request receives.
        requireView().findViewById<MaterialButton>(R.id.btn_forgot).setOnClickListener {
            showloader()
            hidekeyboard(activity)
            val newpass = HashMap<String, String>()
            newpass["password"] =
                requireView().findViewById<AppCompatEditText>(R.id.edt_password).text.toString()
            newpass["confirmpassword"] =
                requireView().findViewById<AppCompatEditText>(R.id.edt_confirm_password).text.toString()
            newpass["otp"] = otp
            newpass["email"] = email
            System.out.println("forgotupdate" + newpass)
            updatepassword(newpass)

        }
        requireView().findViewById<MaterialButton>(R.id.btn_otp).setOnClickListener {
            // Joins the four boxes in order; for example boxes 1, 2, 3, 4 give "1234". The result
            // is empty only when all four are empty.
            otp =
                "${requireView().findViewById<AppCompatEditText>(R.id.editText_one).text}${requireView().findViewById<AppCompatEditText>(R.id.editText_two).text}${requireView().findViewById<AppCompatEditText>(R.id.editText_three).text}${
                    requireView().findViewById<AppCompatEditText>(R.id.editText_four).text
                }"
            if (otp == "") {
                toast(activity, "Masukkan OTP")
            } else {
                // If no OTP reply has arrived yet, responseOtp is still uninitialized and reading
                // it throws; this catch absorbs that, so nothing on screen changes.
                try {
                    hidekeyboard(activity)
                    if (responseOtp == otp) {
                        requireView().findViewById<LinearLayout>(R.id.layout_set_password).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_otp).visibility =
                            View.GONE
                    } else {
                        toast(this@ForgotPassword.activity, "Masukkan OTP yang valid")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }




    }

    /**
     * Hides resend and shows the countdown before the request goes out. The timer starts at once,
     * not when the reply arrives.
     */
    fun forgot(email: String) {
        resent_btn.visibility = View.GONE
        timer_txt.visibility = View.VISIBLE
        ForgotPasswordPresenter(activity as Context, compositeDisposable, this).ForgotPassword(
            email
        )
        callTimer()
    }

    private fun callTimer() {
        // A local counter drives the display, not millisUntilFinished. The first tick shows 0:60,
        // then 0:59, and so on down to about 0:01; the final tick may be skipped depending on
        // timing.
        var time = 60
        timer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                timer_txt.text = "0:${checkDigit(time)}"
                time--
            }

            override fun onFinish() {
                responseOtp = ""
                resent_btn.visibility = View.VISIBLE
                timer_txt.visibility = View.GONE
            }
        }.start()
    }

    /**
     * Cancelling here stops onTick and onFinish from touching views after they are destroyed.
     */
    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * Pads single digits so the display reads 0:09 and not 0:9.
     */
    private fun checkDigit(number: Int): Any {
        return if (number <= 9) "0$number" else number.toString()
    }

    fun updatepassword(newpass: HashMap<String, String>) {
        ForgotPasswordPresenter(activity as Context, compositeDisposable, this).UpdatePAssword(
            newpass
        )
    }

    override fun onSucess(objects: Any, isfrom: String) {
        stoploader()
        // The match ignores case. Only a ForgotPasswordModel result is acted on; any other object
        // type is silently ignored, though the loader still stops.
        if (isfrom.equals("ForgotPassword", true)) {
            if (objects is ForgotPasswordModel) {
                // Stored for the local check in the OTP button handler; it is cleared when the
                // countdown ends.
                responseOtp = objects.OTP
                toast(activity, objects.message)
                requireView().findViewById<LinearLayout>(R.id.layout_otp).visibility = View.VISIBLE
                otpvie = true
                requireView().findViewById<LinearLayout>(R.id.layout_mobile_forgot).visibility =
                    View.GONE
            }
        } else if (isfrom.equals("UpdatePassword", true)) {
            if (objects is ForgotPasswordModel) {
                toast(activity, objects.message)
                // A successful update leaves this screen for MainActivity, the same target as the
                // back press before the OTP stage.
                switchintent(activity, MainActivity::class.java)
            }
        }

    }


    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        // Both request types end here on error. The loader is hidden first, and the error is left
        // to Utiles.errorbody to report.
        stoploader()
        Utiles.errorbody(
            throwable,
            activity
        )
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun showloader() {
        anim.setVisibility(View.VISIBLE)
    }

    fun stoploader() {
        anim.setVisibility(View.GONE)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {

        System.out.println("editable" + editable)
        // The same watcher serves all four boxes, so it cannot tell which one changed and checks
        // them in order instead. Typing into box one with box two empty moves focus to two and
        // stops. If all four are filled, the last requestFocus wins, so focus lands on box four.
        if (editable != null && editable.length == 1) {
            if (requireView().findViewById<AppCompatEditText>(R.id.editText_one).text.toString().length == 1) {
                requireView().findViewById<AppCompatEditText>(R.id.editText_two).requestFocus()
            }
            if (requireView().findViewById<AppCompatEditText>(R.id.editText_two).text.toString().length == 1) {
                requireView().findViewById<AppCompatEditText>(R.id.editText_three).requestFocus()
            }
            if (requireView().findViewById<AppCompatEditText>(R.id.editText_three).text.toString().length == 1) {
                requireView().findViewById<AppCompatEditText>(R.id.editText_four).requestFocus()
            }
        } else if (editable != null && editable.length == 0) {
            if (requireView().findViewById<AppCompatEditText>(R.id.editText_four).text.toString().length == 0) {
                requireView().findViewById<AppCompatEditText>(R.id.editText_three).requestFocus()
            }
            if (requireView().findViewById<AppCompatEditText>(R.id.editText_three).text.toString().length == 0) {
                requireView().findViewById<AppCompatEditText>(R.id.editText_two).requestFocus()
            }
            if (requireView().findViewById<AppCompatEditText>(R.id.editText_two).text.toString().length == 0) {
                requireView().findViewById<AppCompatEditText>(R.id.editText_one).requestFocus()
            }
        }
    }

}
