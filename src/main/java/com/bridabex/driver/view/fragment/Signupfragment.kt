/*
 * Runs a three-step driver sign-up screen. The form's name, phone, email and passwords are checked
 * locally and sent to RegisterPresenter.VerifyNumber. A VerifyNumberModel reply stores a code
 * under the "otp" key, swaps the form for four code boxes and starts a 60-second timer. Submitting
 * the boxes compares their joined digits with that stored code and calls VerifyOtp. A
 * VerifyOtpModel reply calls Register with the values kept in the lateinit fields, and a
 * RegisterModel reply saves the token and opens DocumentActivity. Every presenter reply returns
 * through onSucess or onFailure, and both first hide the loading animation.
 */
package com.bridabex.driver.view.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.bridabex.driver.R
import com.bridabex.driver.model.RegisterModel
import com.bridabex.driver.model.VerifyNumberModel
import com.bridabex.driver.model.VerifyOtpModel
import com.bridabex.driver.presenter.RegisterPresenter
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.DocumentActivity
import com.bridabex.driver.view.activity.MainActivity
import com.google.android.material.button.MaterialButton

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException

/**
 * The fragment is its own TextWatcher, so one listener instance serves all four code boxes and
 * cannot tell which box fired.
 */
class Signupfragment : BaseFragment(), BasePresenter.CommonView,TextWatcher {
    /**
     * False while the form is shown and set true once the code step appears; the back-press
     * callback reads it.
     */
    var otpvie=false
    /**
     * Rebuilt from the four boxes on every tap of the code submit button.
     */
    var otpstr=""
    /**
     * Hidden while the countdown runs and made visible again by the timer's onFinish.
     */
    lateinit var resent_btn:TextView
    /**
     * Holds the action the next eye-icon tap performs: "show" means the text is masked now and the
     * next tap reveals it.
     */
    lateinit var edt_pass:String
    lateinit var edt_confirm:String
    /**
     * Null until the first code reply arrives, replaced on each callTimer call and cancelled in
     * onDestroyView.
     */
    var timer: CountDownTimer? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_signup, container, false)
        // Stored in the base-class field, through which resent_btn and the timer text are later
        // looked up.
        views = view
        return views
    }


    /**
     * Taken from the base class's disposable, and passed to every RegisterPresenter created here.
     */
    lateinit var compositeDisposable: CompositeDisposable

    /**
     * Assigned only when the signup text is tapped; the resend click and the VerifyOtpModel branch
     * read them, so they depend on that tap happening first or the access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var name:String
    lateinit var email:String
    lateinit var  phone:String
    lateinit var password:String
    lateinit var confirmpassword:String
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        compositeDisposable= disposable
        (requireView().findViewById<AppCompatEditText>(R.id.edit_one)).addTextChangedListener(this)
        (requireView().findViewById<AppCompatEditText>(R.id.edit_two)).addTextChangedListener(this)
        (requireView().findViewById<AppCompatEditText>(R.id.edit_three)).addTextChangedListener(this)
        (requireView().findViewById<AppCompatEditText>(R.id.edit_four)).addTextChangedListener(this)

         try {
            val callback: OnBackPressedCallback =
                object : OnBackPressedCallback(true /* enabled by default */) {
                    override fun handleOnBackPressed() {
                       // While the code step is shown the press is consumed with only a log line,
                       // so back does not leave mid-verification; otherwise it goes to
                       // MainActivity through switchintent.
                       if (otpvie)
                       {
                           println("entered backpressed"+otpvie)

                       }
                       else{
                           println("entered backpressed else part"+otpvie)
                           switchintent(activity, MainActivity::class.java)
                       }


                    }
                }
            // Registered against this fragment as lifecycle owner, so the dispatcher drops the
            // callback when the fragment is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        resent_btn =  views.findViewById(R.id.txt_resend_otp)
        edt_pass = "show"
        edt_confirm = "show"
        (requireView().findViewById<ImageView>(R.id.img_cnfrm_pass)).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View) {
                println("entered click listener")
                // Example: the first tap sees "show", sets the transformation to null so the
                // characters appear, and flips to "hide"; the next tap restores
                // PasswordTransformationMethod.
                if (edt_confirm.equals("show")) {
                    (requireView().findViewById<EditText>(R.id.edt_confirm_password)).transformationMethod =
                        null
                    edt_confirm = "hide"
                } else {
                    (requireView().findViewById<EditText>(R.id.edt_confirm_password)).transformationMethod =
                        PasswordTransformationMethod()
                    edt_confirm = "show"
                }
            }

        })
        (requireView().findViewById<ImageView>(R.id.img_show_pass)).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View) {
                println("entered click listener")
                if (edt_pass.equals("show")) {
                    (requireView().findViewById<EditText>(R.id.edt_password)).transformationMethod =
                        null
                    edt_pass = "hide"
                } else {
                    (requireView().findViewById<EditText>(R.id.edt_password)).transformationMethod =
                        PasswordTransformationMethod()
                    edt_pass = "show"
                }
            }

        })
        resent_btn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View) {
                toast(activity, "Otp dikirim ke ponsel Anda")
                // The resend request carries only the phone, unlike the signup request which adds
                // email; its reply runs the VerifyNumberModel branch again and restarts the timer.
                val map = HashMap<String,String>()
                map.put("phone",phone)
                RegisterPresenter(activity, compositeDisposable, this@Signupfragment).VerifyNumber(map)
                // Hidden at once so it cannot be tapped again while the request is in flight.
                resent_btn.visibility=View.GONE
            }

        })
        (requireView().findViewById<MaterialButton>(R.id.btn_otp_reg)).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                    var str_one = (requireView().findViewById<AppCompatEditText>(R.id.edit_one)).text.toString()
                    var str_two = (requireView().findViewById<AppCompatEditText>(R.id.edit_two)).text.toString()
                    var str_three = (requireView().findViewById<AppCompatEditText>(R.id.edit_three)).text.toString()
                    var str_four = (requireView().findViewById<AppCompatEditText>(R.id.edit_four)).text.toString()
                    // Example: boxes "1", "2", "", "4" give "124"; only an all-blank entry is
                    // caught by the empty check, and shorter strings go on to the comparison.
                    otpstr = str_one + str_two + str_three + str_four
                if (otpstr.equals("")) {
                    toast(activity, "Masukkan OTP")
                }else {
                        try {
                            hidekeyboard(activity)
                            // The typed code must equal the value stored under "otp" before any
                            // request is sent; after the timer expires that value is "", so every
                            // non-empty entry is rejected until a resend stores a new code.
                            if (SharedHelper.getKey(activity, "otp").equals(otpstr)) {
                                showanim()
                                val map = HashMap<String, String>()
                                map.put("phone", phone)
                                // the server checks the code that was typed
                                map.put("otp", otpstr)

                                RegisterPresenter(
                                    activity,
                                    compositeDisposable,
                                    this@Signupfragment
                                ).VerifyOtp(map)

                            } else
                                toast(activity, "Masukkan OTP yang valid")


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
            }})
        (requireView().findViewById<TextView>(R.id.singup)).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                name=(requireView().findViewById<EditText>(R.id.edt_name)).text.toString()
                email=(requireView().findViewById<EditText>(R.id.edt_email)).text.toString()
                phone=(requireView().findViewById<EditText>(R.id.edt_phone)).text.toString()
                password=(requireView().findViewById<EditText>(R.id.edt_password)).text.toString()
                confirmpassword=(requireView().findViewById<EditText>(R.id.edt_confirm_password)).text.toString()
                // Checks run in a fixed order: name present, phone present, email present, email
                // format, password present, confirmation equal. The first failure shows its toast
                // and nothing is sent. Example: password "abc" with an empty confirmation gives
                // the mismatch toast.
                if(name.length>0)
                {

                    if(phone.length>0)
                    {

                            if(email.length>0)
                            {
                                if(isValidEmail(email)){
                                        if(password.length>0)
                                        {

                                            if(confirmpassword.equals(password)) {
                                                // Only phone and email go out at this step; the
                                                // passwords are held in the fields until the
                                                // Register call.
                                                showanim()
                                                val map = HashMap<String, String>()
                                                map.put("phone", phone)
                                                map.put("email", email)
                                                RegisterPresenter(
                                                    activity,
                                                    compositeDisposable,
                                                    this@Signupfragment
                                                ).VerifyNumber(map)
                                            }
                                            else
                                                toast(activity, getString (R.string.password_mismatch))

                                        }
                                        else
                                            toast(activity, getString(R.string.enter_password))
                                }
                                else
                                    toast(activity, getString(R.string.mail_check))

                            }
                            else
                                toast(activity, getString(R.string.enter_email))
                    }
                    else
                        toast(activity, getString(R.string.type_mobile))
                }
                else
                    toast(activity, getString(R.string.enter_name))
            }

        })

       }

    /**
     * Called before each request; stopanim is the first step of both reply callbacks.
     */
    fun showanim()
    {
        (requireView().findViewById<LottieAnimationView>(R.id.lottie_register_activity)).playAnimation()
        (requireView().findViewById<LottieAnimationView>(R.id.lottie_register_activity)).visibility=
            View.VISIBLE
    }
    fun stopanim()
    {
        (requireView().findViewById<LottieAnimationView>(R.id.lottie_register_activity)).pauseAnimation()
        (requireView().findViewById<LottieAnimationView>(R.id.lottie_register_activity)).visibility=
            View.GONE
    }

    private fun isValidEmail(email: String): Boolean {
        // Requires the whole string to match Android's email pattern, not just a part of it.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()

    }
    /**
     * Dispatches by the reply's runtime type, with each model checked in its own if.
     */
    override fun onSucess(objects: Any, isfrom: String) {
        stopanim()
    if(objects is RegisterModel)
    {
        // The token is saved before DocumentActivity starts, and the two string extras go with the
        // intent.
        SharedHelper.putToken(activity,"token",objects.token)
        var intent = Intent(activity, DocumentActivity::class.java)
        intent.putExtra("from", "add")
        intent.putExtra("loadpage","signupfragment")
        startActivity(intent)



    }
        if(objects is VerifyNumberModel)
        {
            // Keeps the code for the local comparison, shows the code layout, hides the form and
            // sets otpvie so back presses are consumed.
            SharedHelper.putKey(activity,"otp",objects.code)
            (requireView().findViewById<LinearLayout>(R.id.layout_otp_reg)).visibility=View.VISIBLE
            otpvie=true
            (requireView().findViewById<LinearLayout>(R.id.lyt_reg)).visibility=View.GONE
            resent_btn.visibility=View.GONE
            (requireView().findViewById<AppCompatTextView>(R.id.timer1)).visibility=View.VISIBLE
            callTimer()
        }
        if(objects is VerifyOtpModel)
        {
            // Built from the values captured at the signup tap plus the fcmId token read from
            // SharedHelper and the fixed usertype and loginType values.
            val map = HashMap<String, String>()
            map.put("fname", name)
            map.put("phone", phone)
            map.put("password", password)
            map.put("confirm_password", confirmpassword)
            map.put("fcmId", SharedHelper.getToken(activity, "fcmId"))
            map.put("usertype", "retailer")
            map.put("email", email)
            map.put("loginType", "normal")

            // Passwords are left out of the log output
            println("Register tag"+map.filterKeys { it != "password" && it != "confirm_password" })
            RegisterPresenter(activity, compositeDisposable, this@Signupfragment).Register(map)
        }

    }

    private fun callTimer()
    {
        // Counts ticks on its own rather than reading millisUntilFinished: the first tick shows
        // "0:60", the next "0:59", and time 7 shows "0:07".
        var time = 60
        val textTimer = views.findViewById(R.id.timer1) as TextView
        timer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                textTimer.setText("0:"+checkDigit(time))
                --time

            }

            override fun onFinish() {

                // Clearing the stored code makes every later submit fail the local comparison
                // until the resend button, shown here, fetches a new one.
                SharedHelper.putKey(activity,"otp","")
                resent_btn.visibility=View.VISIBLE
                textTimer.visibility = View.GONE
            }
        }
        timer!!.start()
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away so onTick and onFinish no longer touch its widgets.
        timer?.cancel()
        super.onDestroyView()
    }
    /**
     * Pads single digits: 5 gives "05", 0 gives "00", 12 gives "12"; the result is only used
     * inside string concatenation.
     */
    private fun checkDigit(number: Int): Any {
        return if (number <= 9) "0$number" else number.toString()
    }

    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        // Runs for a failure at any of the three steps; otpvie and the visible layout stay as they
        // were, so the user retries from the same step.
        stopanim()
        Utiles.errorbody(throwable, activity)

    }

    /**
     * Left empty, as is onTextChanged; only afterTextChanged acts.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    // Moves focus between the OTP boxes as digits are typed or deleted
    override fun afterTextChanged(s: Editable?) {
        // Focus is chosen from the contents of all four boxes, and later requests override earlier
        // ones. Example: one "1", two "2", three empty requests two and then three, so focus ends
        // on three. Text longer than one character, as from a paste, moves nothing.
        if (s != null && s.length == 1){
            if ((requireView().findViewById<AppCompatEditText>(R.id.edit_one)).text.toString().length == 1){
                (requireView().findViewById<AppCompatEditText>(R.id.edit_two)).requestFocus()
            }
            if ((requireView().findViewById<AppCompatEditText>(R.id.edit_two)).text.toString().length == 1){
                (requireView().findViewById<AppCompatEditText>(R.id.edit_three)).requestFocus()
            }
            if ((requireView().findViewById<AppCompatEditText>(R.id.edit_three)).text.toString().length == 1){
                (requireView().findViewById<AppCompatEditText>(R.id.edit_four)).requestFocus()
            }
        }
        else if (s != null && s.length == 0){
            // Example: clearing box two while three and four are empty requests three, then two,
            // then one, so focus ends on box one.
            if ((requireView().findViewById<AppCompatEditText>(R.id.edit_four)).text.toString().length == 0){
                (requireView().findViewById<AppCompatEditText>(R.id.edit_three)).requestFocus()
            }

            if ((requireView().findViewById<AppCompatEditText>(R.id.edit_three)).text.toString().length == 0){
                (requireView().findViewById<AppCompatEditText>(R.id.edit_two)).requestFocus()
            }

            if ((requireView().findViewById<AppCompatEditText>(R.id.edit_two)).text.toString().length == 0){
                (requireView().findViewById<AppCompatEditText>(R.id.edit_one)).requestFocus()
            }

        }


    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
