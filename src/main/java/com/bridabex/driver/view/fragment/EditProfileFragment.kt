/*
 * Lets the driver edit name, email, phone and profile photo, prefilled from values cached in
 * SharedHelper, and sends the changes through RegisterPresenter. The update button validates the
 * fields. If the phone is unchanged, it sends the multipart edit at once. If the phone is new, it
 * requests an OTP, opens a four-box OTP dialog with a 60-second countdown, and sends the edit only
 * when onSucess receives a VerifyOtpModel. A photo comes from the camera (onActivityResult) or
 * from the GalleryImages callback (imagepath); both save the bitmap as a private JPEG and set
 * selectedImage and file, which the upload reads. Every presenter reply arrives in onSucess or
 * onFailure, and onSucess branches on the reply's model type.
 */
package com.bridabex.driver.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.bridabex.driver.R
import com.bridabex.driver.model.RegisterModel
import com.bridabex.driver.model.VerifyNumberModel
import com.bridabex.driver.model.VerifyOtpModel
import com.bridabex.driver.presenter.RegisterPresenter
import com.bridabex.driver.utility.GlideApp
import com.bridabex.driver.utility.ImageHelper
import com.bridabex.driver.utility.PermissionUtility
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.HashMap
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_edit_profile.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditProfileFragment : BaseFragment(), BasePresenter.CommonView, GalleryImages.PassImageInterface,
    TextWatcher {

    private var viewGroup: ViewGroup? = null
    /**
     * Created in onCreateView; getPermission dereferences it with !!, so permission requests rely
     * on that having run.
     */
    var rxPermissions: RxPermissions? = null
    /**
     * Refilled from ImageHelper each time the gallery picker is opened.
     */
    private var listOfAllImages = ArrayList<String>()
    private val imageHelper = ImageHelper()
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    internal val REQUEST_IMAGE_CAPTURE = 2
    /**
     * Non-null only after a photo has been taken or picked; both upload paths use it to decide
     * whether to attach a file part.
     */
    internal var selectedImage: Uri? = null
    lateinit var phone: String
    /**
     * Assigned together with selectedImage in imagepath and onActivityResult, so the upload code
     * reads it only when selectedImage is set.
     */
    lateinit var file: File
    /**
     * e1 to e4 are the OTP boxes of the dialog most recently built by showCustomDialog;
     * afterTextChanged and the verify button read them.
     */
    lateinit var e1: EditText
    lateinit var e2: EditText
    lateinit var e3: EditText
    lateinit var e4: EditText
    lateinit var otpstr: String
    /**
     * timer_txt and resend are bound in showCustomDialog, and callTimer writes to them, so the
     * dialog must be shown before the timer starts.
     */
    lateinit var timer_txt: TextView
    lateinit var resend: TextView
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * The OTP dialog; it is cancelled before a new one is built and after a successful OTP check.
     */
    private var Dialog: android.app.AlertDialog? = null
    /**
     * Holds at most one running countdown; it is cancelled before each restart and in
     * onDestroyView.
     */
    private var timer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        views = view
        // The presenters and PermissionUtility created in this class all receive this same
        // disposable container.
        compositeDisposable = disposable
        rxPermissions = RxPermissions(this)

        BottomActivity.setProfileboolean(true)

        return views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setOnClickListener { v: View? -> fragmentManagers?.popBackStackImmediate() }
        txt_toolbar.text = getString(R.string.edit_profile)

        // The cached phone is also the reference value the update button compares against to
        // decide whether an OTP is needed.
        edt_edit_name.setText(SharedHelper.getKey(activity, "name").capitalize())
        edt_edit_email.setText(SharedHelper.getKey(activity, "email"))
        edt_edit_mobile.setText(SharedHelper.getKey(activity, "phone"))

        val url = SharedHelper.getKey(activity, "avatar")
        // The avatar is loaded only when a non-empty URL is cached.
        if (url!!.isNotEmpty()) {
            glideApp(url, image_account)
        }

        image_account.setOnClickListener { openCameraAlert() }

        // Each pencil icon makes its field focusable, focuses it and puts the cursor after the
        // existing text.
        img_edit_name.setOnClickListener {
            edt_edit_name.isFocusable = true
            edt_edit_name.isFocusableInTouchMode = true
            edt_edit_name.requestFocus()
            edt_edit_name.setSelection(edt_edit_name.text!!.length)
        }
        img_edit_email.setOnClickListener {
            edt_edit_email.isFocusable = true
            edt_edit_email.isFocusableInTouchMode = true
            edt_edit_email.requestFocus()
            edt_edit_email.setSelection(edt_edit_email.text!!.length)
        }
        img_edit_mobile.setOnClickListener {
            edt_edit_mobile.isFocusable = true
            edt_edit_mobile.isFocusableInTouchMode = true
            edt_edit_mobile.requestFocus()
            edt_edit_mobile.setSelection(edt_edit_mobile.text!!.length)
        }

        btn_update_profile.setOnClickListener {

            // Checks run in this order: email present, email format, phone present, name present.
            // The first failure shows its own toast and stops. For example, "abc" in the email
            // field gives valid_mail before the phone is looked at.
            when {
                edt_edit_email.text!!.isNotEmpty() -> if (isValidEmail(edt_edit_email.text.toString())) {
                    when {

                        edt_edit_mobile.text!!.isNotEmpty() -> when {
                            edt_edit_name.text!!.isNotEmpty() -> when {
                                // A changed phone number takes the OTP path, and no edit request
                                // is sent here; the edit is sent from onSucess once the server
                                // accepts the OTP.
                                edt_edit_mobile.text.toString() != SharedHelper.getKey(activity, "phone") -> {

                                    phone = edt_edit_mobile.text.toString()

                                    // The dialog is built before callTimer because the timer
                                    // writes to views bound from the dialog.
                                    showCustomDialog(R.layout.dialog_otp_verify, "OTP")

                                    val params1 = HashMap<String, String>()
                                    params1["phone"] = edt_edit_mobile.text.toString()
                                    RegisterPresenter(activity, compositeDisposable, this).VerifyNumber(params1)
                                    callTimer()
                                }
                                else -> {

                                    // The three text fields go as text/plain parts under the keys
                                    // fname, email and phone.
                                    val params = HashMap<String, RequestBody>()
                                    params["fname"] = RequestBody.create(MediaType.parse("text/plain"), edt_edit_name!!.text.toString())
                                    params["email"] = RequestBody.create(MediaType.parse("text/plain"), edt_edit_email!!.text.toString())
                                    params["phone"] = RequestBody.create(MediaType.parse("text/plain"), edt_edit_mobile!!.text.toString())

                                    // The photo part is named "file", and its MIME type comes from
                                    // the file extension; bitmapToFile always uses ".jpg", so it
                                    // resolves to image/jpeg.
                                    if (selectedImage != null) {
                                        if (file != null) {
                                            val mime = getMimeType(file.toString())
                                            val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse(mime!!), file))
                                            RegisterPresenter(activity, compositeDisposable, this).EditProfile("id", part, params)
                                            // The progress animation stays visible until onSucess
                                            // or onFailure hides it.
                                            lottie_edit_profile.visibility = View.VISIBLE
                                        } else toast(activity, "no file")
                                    } else {
                                        RegisterPresenter(activity, compositeDisposable, this).EditProfile("id", null, params)
                                        lottie_edit_profile.visibility = View.VISIBLE
                                    }
                                }
                            }
                            else -> toast(activity, getString(R.string.edit_name_check))
                        }
                        else -> toast(activity, getString(R.string.edit_phone_check))
                    }
                } else toast(activity, getString(R.string.valid_mail))
                else -> toast(activity, getString(R.string.edit_email_check))
            }
        }
    }

    /**
     * Counts down 60 seconds in one-second ticks. The local time starts at 60 and is decremented
     * after each display, so successive ticks read 0:60, 0:59 and so on, with checkDigit padding 9
     * to 0:09.
     */
    private fun callTimer() {
        var time = 60
        // Cancelling first stops a resend from leaving two timers writing to the same label.
        timer?.cancel()
        timer = object : CountDownTimer(60 * 1000.toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                timer_txt.text = "0:" + checkDigit(time)
                time--
            }

            override fun onFinish() {
                // Clearing the stored code on expiry means a code typed afterwards no longer
                // matches in the verify check; only resend is offered then.
                SharedHelper.putKey(activity, "otp_edit", "")
                resend.visibility = View.VISIBLE
                timer_txt.visibility = View.GONE
            }
        }.start()
    }

    /**
     * Stops ticks from writing to dialog views after the fragment's view is gone.
     */
    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * Pads single digits with a leading zero: 7 becomes "07" and 12 stays "12".
     */
    private fun checkDigit(number: Int): Any {
        return if (number <= 9) "0$number" else number.toString()
    }

    private fun isValidEmail(email: String): Boolean {
       return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Builds the non-cancellable OTP dialog and binds its boxes, timer label and resend link into
     * the fields. The viewGroup parent passed to inflate is never assigned here, so it is null.
     * The title argument is not read.
     */
    private fun showCustomDialog(layoutId: Int, title: String) {
        if (Dialog != null) Dialog!!.cancel()

        val dialogView = LayoutInflater.from(activity).inflate(layoutId, viewGroup, false)
        val builder = android.app.AlertDialog.Builder(activity)
        builder.setView(dialogView)

        Dialog = builder.create()
        Dialog!!.show()
        Dialog!!.setCancelable(false)

        val btn_verify = dialogView.findViewById<Button>(R.id.btn_verify)
        e1 = dialogView.findViewById(R.id.dlg_edit_one)
        e2 = dialogView.findViewById(R.id.dlg_edit_two)
        e3 = dialogView.findViewById(R.id.dlg_edit_three)
        e4 = dialogView.findViewById(R.id.dlg_edit_four)
        resend = dialogView.findViewById(R.id.txt_resend_otp)
        timer_txt = dialogView.findViewById(R.id.timer)
        timer_txt.visibility = View.VISIBLE
        resend.visibility = View.GONE

        // The fragment itself is the TextWatcher for all four boxes; afterTextChanged moves focus
        // between them.
        e1.addTextChangedListener(this)
        e2.addTextChangedListener(this)
        e3.addTextChangedListener(this)
        e4.addTextChangedListener(this)

        // Resend requests a code for the number currently in the phone field, hides the link and
        // restarts the countdown.
        resend.setOnClickListener {
            val params1 = HashMap<String, String>()
            params1["phone"] = edt_edit_mobile.text.toString()
            RegisterPresenter(activity, compositeDisposable, this).VerifyNumber(params1)
            timer_txt.visibility = View.VISIBLE
            resend.visibility = View.GONE
            callTimer()
        }

        btn_verify.setOnClickListener {

            // Joins the four boxes; "1", "2", "3", "4" gives "1234". It must be non-empty and
            // equal the code that onSucess stored under otp_edit from the VerifyNumberModel reply
            // before the server is asked to verify it.
            otpstr = e1.text.toString() + e2.text.toString() + e3.text.toString() + e4.text.toString()
            if (otpstr != "" && otpstr == SharedHelper.getKey(activity, "otp_edit")) {
                val params1 = HashMap<String, String>()
                params1["phone"] = edt_edit_mobile.text.toString()
                params1["otp"] = otpstr
                RegisterPresenter(activity, compositeDisposable, this).VerifyOtp(params1)
            } else toast(activity, getString(R.string.invalid_otp))
        }
    }

    /**
     * Camera asks for camera and write-storage permissions; Gallery asks for read and write
     * storage. The boolean passed to getPermission routes the grant to the matching picker.
     */
    private fun openCameraAlert() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
        builder.setMessage("Please Choose!!")
            .setCancelable(false)

            .setPositiveButton("Camera") { dialog, which ->
                getPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), false)
            }
            .setNegativeButton("Gallery") { dialog, which -> getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), true) }

        val alert = builder.create()
        // This later setCancelable(true) replaces the builder's false, so the chooser can be
        // dismissed without choosing.
        alert.setCancelable(true)
        alert.show()
    }

    /**
     * The three type checks are independent ifs on the reply's model type. Every reply hides the
     * progress animation first.
     */
    override fun onSucess(objects: Any, isfrom: String) {

        lottie_edit_profile.visibility = View.GONE

        if(objects is RegisterModel){
            toast(activity, objects.message)

            // Uses the first data entry to refresh the cache, so a later update compares the phone
            // against the newly saved number.
            SharedHelper.putKey(activity, "name", objects.data[0].name)
            SharedHelper.putKey(activity, "email", objects.data[0].email)
            SharedHelper.putKey(activity, "phone", objects.data[0].phone)
            SharedHelper.putKey(activity, "avatar", objects.fileurl)

            edt_edit_email.setText(objects.data[0].email)
            edt_edit_mobile.setText(objects.data[0].phone)
            edt_edit_name.setText(objects.data[0].name)
            GlideApp.with(activity).load(objects.fileurl).apply(RequestOptions.circleCropTransform()).into(image_account)
        }

        if (objects is VerifyNumberModel) {
            toast(activity, objects.message)
            // Stores the server-issued code so that the verify button can compare the user's entry
            // locally.
            SharedHelper.putKey(activity, "otp_edit", objects.code)
        }

        if (objects is VerifyOtpModel) {

            Dialog!!.cancel()

            // Runs the same checks on the current field values before sending the edit. The phone
            // emptiness check comes before the email format check here, so the toast shown first
            // can differ from the button's order.
            if(edt_edit_email.text!!.isNotEmpty()){
                if(edt_edit_mobile.text!!.isNotEmpty()){
                    if (isValidEmail(edt_edit_email.text.toString())) {

                        if(edt_edit_name.text!!.isNotEmpty()) {

                            val params = HashMap<String, RequestBody>()
                            params["fname"] = RequestBody.create(MediaType.parse("text/plain"), edt_edit_name!!.text.toString())
                            params["email"] = RequestBody.create(MediaType.parse("text/plain"), edt_edit_email!!.text.toString())
                            params["phone"] = RequestBody.create(MediaType.parse("text/plain"), edt_edit_mobile!!.text.toString())

                            if (selectedImage != null) {
                                if (file != null) {
                                    val mime = getMimeType(file.toString())
                                    val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse(mime!!), file))
                                    RegisterPresenter(activity, compositeDisposable, this).EditProfile("id", part, params)
                                    lottie_edit_profile.visibility = View.VISIBLE
                                } else toast(activity, "no file")
                            } else {
                                RegisterPresenter(activity, compositeDisposable, this).EditProfile("id", null, params)
                                lottie_edit_profile.visibility = View.VISIBLE
                            }
                        } else toast(activity, getString(R.string.edit_name_check))
                    } else toast(activity, getString(R.string.valid_mail))
                } else toast(activity, getString(R.string.edit_phone_check))
            } else toast(activity, getString(R.string.edit_email_check))
        }
    }

    /**
     * Hides the progress animation and hands the error to Utiles.errorbody.
     */
    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        lottie_edit_profile.visibility = View.GONE
        Utiles.errorbody(throwable, activity)
    }

    /**
     * Takes the extension from the string and maps it through the platform table; "/x/a.jpg" gives
     * "jpg", then "image/jpeg". It returns null when there is no extension or no mapping.
     */
    fun getMimeType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    /**
     * On a grant it opens the gallery or the camera according to isGallery. Both denial callbacks
     * are empty, so a refusal opens nothing.
     */
    private fun getPermission(permissionList: Array<String>, isGallery: Boolean) {
        PermissionUtility(compositeDisposable, rxPermissions!!).getPermission(
            permissionList, object : PermissionUtility.onPermissionListener {
                override fun requestedPermissionSuccess() {
                    if (isGallery) {
                        starttogallery()
                    } else {
                        takePictureIntent()
                    }
                }

                override fun requestedPermissionDenied(permissionArray: Array<String>) {}

                override fun requestedPermissionPermanentlyDented() {

                }
            }
        )
    }

    fun starttogallery() {

        // The GalleryImages dialog gets this fragment as its PassImageInterface, and the chosen
        // path comes back through imagepath. Nothing is shown when fragmentManager is null.
        listOfAllImages = imageHelper.fetchGalleryImages(activity)

        val dialogGallery =
            GalleryImages(activity, listOfAllImages,  this)
        fragmentManager?.let { dialogGallery.show(it, dialogGallery.tag) }

    }

    /********* Taking Mobile Camera ================= */

    private fun takePictureIntent() {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera is launched only when some app can handle the capture intent. The result
        // comes back in onActivityResult under REQUEST_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app-private "Images" directory under a
     * random UUID name, so each pick produces a new file. An IOException is caught and the URI is
     * still returned. Callers rebuild a File from the returned URI's path.
     */
    fun bitmapToFile(bitmap: Bitmap): Uri {

        val wrapper = ContextWrapper(activity)
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, UUID.randomUUID().toString() + ".jpg")
        try {
            FileOutputStream(file).use { stream: OutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                stream.flush()
            }
        } catch (e: IOException) {
        }

        return Uri.parse(file.absolutePath)
    }

    override fun imagepath(path: String) {
        // A path that cannot be decoded returns early and leaves any earlier selection in place.
        val bitmap = BitmapFactory.decodeFile(path) ?: return

        GlideApp.with(activity).load(bitmap).apply(RequestOptions.circleCropTransform()).into(image_account)
        selectedImage = bitmapToFile(bitmap)
        file = File(selectedImage!!.path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            // Without an output URI on the intent, the capture result's "data" extra holds a small
            // bitmap, and that bitmap is what gets saved and shown.
            val bitmap = data!!.extras!!["data"] as Bitmap
            selectedImage = bitmapToFile(bitmap)
            file = File(selectedImage!!.path)

            GlideApp.with(activity).load(bitmap).apply(RequestOptions.circleCropTransform()).into(image_account)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * s is whichever box changed, and the checks run in order, so the last matching request wins.
     * Typing into an empty e1 focuses e2. If e1 and e2 are already filled, focus ends on e3. On
     * deletion the checks walk from e4 back toward e1; with e4 and e3 empty and e2 filled, focus
     * ends on e2.
     */
    override fun afterTextChanged(s: Editable?) {

        if (s?.length == 1) {

            if(e1.text.toString().length == 1){
                e2.requestFocus()
            }
            if(e2.text.toString().length == 1){
                e3.requestFocus()
            }
            if(e3.text.toString().length == 1){
                e4.requestFocus()
            }
        } else if (s?.length == 0) {

            if(e4.text.toString().isEmpty()){
                e3.requestFocus()
            }
            if(e3.text.toString().isEmpty()){
                e2.requestFocus()
            }
            if(e2.text.toString().isEmpty()){
                e1.requestFocus()
            }
        }
    }
}
