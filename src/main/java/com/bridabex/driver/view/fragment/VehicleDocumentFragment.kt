/*
 * Lets a driver attach a picture, an expiry date and, for insurance and registration, a number to
 * three vehicle documents (insurance, permit and registration), and send each one separately
 * through DocumentsPresenter. Tapping a slot's image opens a camera or gallery choice. Once
 * permissions are granted, the picture arrives through onActivityResult (camera) or imagepath
 * (gallery dialog). It is re-encoded as a JPEG in private storage and its Uri is stored in that
 * slot's field. The shared field clicked records the active slot, so the picture and date
 * callbacks know which views to update. Presenter results come back through onSucess and
 * onFailure, which hide the loader shown before each request.
 */
package com.bridabex.driver.view.fragment

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.DatePicker

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.bridabex.driver.R
import com.bridabex.driver.model.DocumentsModel
import com.bridabex.driver.model.RegisterModel
import com.bridabex.driver.presenter.DocumentsPresenter
import com.bridabex.driver.presenter.RegisterPresenter
import com.bridabex.driver.utility.GlideApp
import com.bridabex.driver.utility.ImageHelper
import com.bridabex.driver.utility.PermissionUtility
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.MainActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_vehicle_document.view.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The no-argument constructor is the one the system calls when it recreates the fragment; option
 * and loadpage are then read back from the saved arguments rather than passed in again.
 */
class VehicleDocumentFragment() : BaseFragment(),
    GalleryImages.PassImageInterface, BasePresenter.CommonView {

    // Both are kept in the arguments, so that a screen the system recreates (after a rotation or
    // a restart) keeps them.
    constructor(option: String, loadpage: String) : this() {
        arguments = Bundle().apply { putString("option", option); putString("loadpage", loadpage) }
    }
    /**
     * Read from the arguments on every access, so requireArguments throws if no arguments were
     * ever set, and !! throws if the key is missing. "add" selects the first-time path (prefill
     * from preferences, Documentsupload); any other value selects the edit path (calldocs,
     * DocumentsEdit).
     */
    val option: String get() = requireArguments().getString("option")!!
    /**
     * Decides where the submit button leads: "mainactivity", "profilefragment" or
     * "signupfragment". For any other value, submit does nothing.
     */
    val loadpage: String get() = requireArguments().getString("loadpage")!!

    /**
     * Created in onCreateView; getPermission asserts it is non-null, so a permission request only
     * works after the view has been created.
     */
    var rxPermissions: RxPermissions? = null
    /**
     * Set in onViewCreated to "loginadd" in add mode or "edipage" otherwise; the submit handler
     * reads it only on the signup path.
     */
    lateinit var changestatus:String
    /**
     * Replaced on every gallery opening with the image paths ImageHelper returns for the activity.
     */
    private var listOfAllImages: ArrayList<String> = ArrayList()
    private val imageHelper = ImageHelper()
    /**
     * Each slot's Uri stays null until a picture is picked for that slot. Nothing here clears it
     * after an upload, so tapping submit again sends the same file again.
     */
    var selectedVehicleInsurance: Uri? = null
    var selectedVehiclePermit: Uri? = null
    var selectedVehicleRc: Uri? = null
    /**
     * Taken from the base class's disposable in onCreateView and handed to every presenter and
     * PermissionUtility, so their subscriptions are collected in one place.
     */
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Request code matched in onActivityResult; results with any other code are passed to super
     * and otherwise ignored.
     */
    internal val REQUEST_IMAGE_CAPTURE = 2
    /**
     * Set by every image tap and date tap before the dialog opens; onDateSet, imagepath and
     * onActivityResult compare it with "insurance", "permit" and "rc" to choose the target views.
     */
    lateinit var clicked: String
    lateinit var insurancevehicleexp_date: String
    lateinit var permitvehicleexp_date: String
    lateinit var rcnumbervehicle: String
    lateinit var rcvehicleexp_date: String
    /**
     * Overwritten by every pick and every submit that has a picture. Each submit reassigns it from
     * its own slot's Uri before use.
     */
    lateinit var file: File
    /**
     * Becomes "updated" once a registration image exists, either stored in preferences (add mode)
     * or newly picked. The registration submit accepts either one in place of a new picture.
     */
    var status_rc: String = "notupdated"
    /**
     * Holds the latest converted pick until it is copied into the slot named by clicked.
     */
    internal var selectedImage: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * compositeDisposable and rxPermissions are assigned here, before onViewCreated sets up the
     * listeners that use them.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        compositeDisposable = disposable
        rxPermissions = RxPermissions(this@VehicleDocumentFragment)

        return inflater.inflate(R.layout.fragment_vehicle_document, container, false)

    }

    /**
     * Sets up the image, toolbar and submit listeners, prefills or fetches the form, builds one
     * shared date picker, and attaches the three per-document send buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().txt_toolbar.text = "Vehicle Documents"
        // Each image tap records its slot before the chooser opens, so the picture that comes back
        // later lands in this slot.
        requireView().img_upload_insurance.setOnClickListener({
            clicked = "insurance"
            openCameraAlert()
        })
        requireView().img_upload_permit.setOnClickListener({
            clicked = "permit"
            openCameraAlert()
        })
        requireView().img_upload_rc.setOnClickListener({
            clicked = "rc"
            openCameraAlert()
        })

        // A tap anywhere on the toolbar pops the back stack immediately.
        requireView().toolbar.setOnClickListener({
            fragmentManagers!!.popBackStackImmediate()
        })
        // Submit only navigates, and what it does depends on loadpage; it does not check whether
        // any document was sent.
        requireView().submit_document.setOnClickListener({

            if (loadpage == "mainactivity") {
                switchintent(activity, BottomActivity::class.java)
            } else if (loadpage == "profilefragment") {

                // ProfileFragment is added inside this fragment's own container_vehicle_document
                // through the child manager rather than replacing this fragment.
                // commitAllowingStateLoss lets the transaction run even after state has been
                // saved.
                childFragmentManager.beginTransaction()
                    .add(R.id.container_vehicle_document, ProfileFragment())
                    .addToBackStack(null).commitAllowingStateLoss()
            } else if (loadpage == "signupfragment") {
                println("change status in else part--->"+changestatus)
                // The token is blanked first, then MainActivity is started, and only then are all
                // preferences cleared. activity is still used as context between these
                // steps.
                SharedHelper.putToken(activity, "token", "")
                toast(activity,"Harap tunggu hingga admin menyetujui")
                setTntent(MainActivity::class.java,3)
                SharedHelper.clearSharedPreferences(activity)
            }
        })

        // In add mode each stored value is shown only if it is not a placeholder. Images and
        // numbers are skipped when the stored string is empty, and dates are skipped when it
        // equals "Invalid date". An empty date therefore passes the check and just sets empty
        // text.
        if (option == "add") {
            changestatus = "loginadd"
            if(SharedHelper.getKey(activity,"vehInsurance") != "") {
                Glide.with(activity)
                    .load(SharedHelper.getKey(activity, "vehInsurance"))
                    .into(requireView().img_upload_insurance)
            }

            if(SharedHelper.getKey(activity,"vehInsuranceExpDate") != "Invalid date") {
                requireView().txt_insurance_expiry.setText(
                    SharedHelper.getKey(
                        activity,
                        "vehInsuranceExpDate"
                    )
                )
            }
            if(SharedHelper.getKey(activity,"vehInsuranceNo") != ""){
                requireView().txt_insurance_number.setText(SharedHelper.getKey(activity,"vehInsuranceNo"))
            }
            if(SharedHelper.getKey(activity,"vehPermit") != "") {
                Glide.with(activity)
                    .load(SharedHelper.getKey(activity, "vehPermit"))
                    .into(requireView().img_upload_permit)
            }

            if(SharedHelper.getKey(activity,"vehPermitExpDate") != "Invalid date") {
                requireView().txt_permit_Expiry.setText(
                    SharedHelper.getKey(
                        activity,
                        "vehPermitExpDate"
                    )
                )
            }
            // A stored registration image sets status_rc, so the registration submit can go
            // through without a new picture. Insurance and permit have no such shortcut and always
            // need a pick made on this screen.
            if(SharedHelper.getKey(activity,"veregistration") != "") {
                status_rc = "updated"
                Glide.with(activity)
                    .load(SharedHelper.getKey(activity, "veregistration"))
                    .into(requireView().img_upload_rc)
            }

            if(SharedHelper.getKey(activity,"veregistrationExpDate") != "Invalid date") {
                requireView().txt_rc_Expiry.setText(
                    SharedHelper.getKey(
                        activity,
                        "veregistrationExpDate"
                    )
                )
            }
            if(SharedHelper.getKey(activity,"veregistrationNo") != "") {
                requireView().txt_rc_number.setText(SharedHelper.getKey(activity,"veregistrationNo"))
            }
        } else {
            // The fetch is asynchronous; the fields are filled later, when onSucess receives a
            // RegisterModel.
            calldocs()
            changestatus = "edipage"
        }


        // The picker is built once, starting at the date when the view was created, and the three
        // expiry fields share it.
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val datePicker = DatePickerDialog(
            activity, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(picker: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                    // DatePicker months are zero-based, so index 0 becomes 1 and index 11 becomes
                    // 12. The text is day-month-year with no zero padding, so day 7 with month
                    // index 8 shows as 7-9 followed by the year.
                    val monshow = selectedMonth + 1
                    if (clicked == "insurance") {
                        requireView().txt_insurance_expiry.setText("" + selectedDay + "-" + monshow + "-" + selectedYear)
                    } else if (clicked == "permit") {
                        requireView().txt_permit_Expiry.setText("" + selectedDay + "-" + monshow + "-" + selectedYear)
                    } else if (clicked == "rc") {
                        requireView().txt_rc_Expiry.setText("" + selectedDay + "-" + monshow + "-" + selectedYear)
                    }
                }
            },
            year,
            month,
            day
        )
        // clicked is set before the dialog opens, so onDateSet writes into the field that was
        // tapped.
        requireView().txt_insurance_expiry.setOnClickListener({
            clicked = "insurance"
            datePicker.show()
        })

        requireView().txt_permit_Expiry.setOnClickListener({
            clicked = "permit"
            datePicker.show()
        })

        requireView().txt_rc_Expiry.setOnClickListener({
            clicked = "rc"
            datePicker.show()
        })
        insurancevehicleexp_date = requireView().txt_insurance_expiry.text.toString()
        permitvehicleexp_date = requireView().txt_permit_Expiry.text.toString()
        rcnumbervehicle = requireView().txt_rc_Expiry.text.toString()
        rcvehicleexp_date = requireView().txt_rc_number.text.toString()

        // Sends the insurance document as text parts "filefor" (vehInsurance), "expDate" and
        // "insurancenumber", each typed multipart/form-data. The checks run in order: picture,
        // expiry date, number. The first one missing shows a toast and nothing is sent.
        requireView().add_insurance_vehicle.setOnClickListener({

            // A new map is built on each tap, so it reflects the field text at the moment of
            // sending.
            val datamap = HashMap<String, RequestBody>()

            datamap.put(
                "filefor",
                RequestBody.create(MediaType.parse("multipart/form-data"), "vehInsurance")
            )
            datamap.put(
                "expDate",
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    requireView().txt_insurance_expiry.text.toString()
                )
            )

            datamap.put(
                "insurancenumber",
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    requireView().txt_insurance_number.text.toString()
                )
            )

            println("insurance" + requireView().txt_insurance_expiry.text)
            // Only a picture picked on this screen counts; an insurance image shown from
            // preferences does not satisfy this check.
            if (selectedVehicleInsurance != null) {
                // The picture sent is this slot's own, whatever slot was picked for last.
                file = File(selectedVehicleInsurance!!.path)

                if(requireView().txt_insurance_expiry.text.toString() != "") {
                    if(requireView().txt_insurance_number.text.toString() != "") {

                        if (file != null) {

                            val filename = file.getName()
                            // Files from bitmapToFile all end in ".jpg", so for picks made here
                            // this resolves to image/jpeg. If no type is found, mime!! throws.
                            val mime = getMimeType(file.toString())
                            // The picture goes under the form name "file", using the file's own
                            // random name.
                            val fileToUpload = MultipartBody.Part.createFormData(
                                "file",
                                filename,
                                RequestBody.create(MediaType.parse(mime!!), file)
                            )
                            val documentspresetenter = DocumentsPresenter(
                                activity,
                                compositeDisposable,
                                this@VehicleDocumentFragment
                            )
                            // Add mode calls Documentsupload and any other mode calls
                            // DocumentsEdit, with identical arguments. The loader shown here is
                            // hidden again in onSucess or onFailure.
                            if (option == "add") {
                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.Documentsupload(
                                    "id",
                                    fileToUpload,
                                    datamap
                                )

                            } else {
                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.DocumentsEdit(
                                    "id",
                                    fileToUpload,
                                    datamap
                                )

                            }

                        } else {
                            val documentspresetenter = DocumentsPresenter(
                                activity,
                                compositeDisposable,
                                this@VehicleDocumentFragment
                            )
                            if (option == "add") {
                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.Documentsupload("id", null, datamap)

                            } else {
                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.DocumentsEdit("id", null, datamap)

                            }
                        }

                    }else{
                        toast(activity,"Upload  Vehicle Insurance Number")
                    }
                }else{
                    toast(activity,"Upload  Vehicle Insurance Expiry Date")
                }


            }else{
                toast(activity,"Upload  Vehicle Insurance")
            }

        })
        // Sends the registration document as "filefor" (vehRegistration), "expDate" and
        // "registrationnumber", using the same check order as insurance: image, date, number.
        requireView().add_rc_vehicle.setOnClickListener({

            val datamap = HashMap<String, RequestBody>()

            datamap.put(
                "filefor",
                RequestBody.create(MediaType.parse("multipart/form-data"), "vehRegistration")
            )
            datamap.put(
                "expDate",
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    requireView().txt_rc_Expiry.text.toString()
                )
            )

            datamap.put(
                "registrationnumber",
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    requireView().txt_rc_number.text.toString()
                )
            )
            println("insurance" + requireView().txt_rc_Expiry.text)
            // Registration passes with either a new pick or a stored image, which is why the check
            // below sends a picture only when one was picked for this slot.
            if (selectedVehicleRc != null || status_rc == "updated") {

                if(requireView().txt_rc_Expiry.text.toString() != "") {
                    if (requireView().txt_rc_number.text.toString() != "") {

                        // a stored certificate may exist without a newly picked image
                        if (selectedVehicleRc != null) {
                            file = File(selectedVehicleRc!!.path)

                            val filename = file.getName()
                            val mime = getMimeType(file.toString())
                            val fileToUpload = MultipartBody.Part.createFormData(
                                "file",
                                filename,
                                RequestBody.create(MediaType.parse(mime!!), file)
                            )
                            val documentspresetenter = DocumentsPresenter(
                                activity,
                                compositeDisposable,
                                this@VehicleDocumentFragment
                            )
                            if (option == "add") {
                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.Documentsupload(
                                    "id",
                                    fileToUpload,
                                    datamap
                                )

                            } else {

                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.DocumentsEdit(
                                    "id",
                                    fileToUpload,
                                    datamap
                                )

                            }

                        } else {
                            // With no new pick, only the text parts are sent, with null in place
                            // of the file part.
                            val documentspresetenter = DocumentsPresenter(
                                activity,
                                compositeDisposable,
                                this@VehicleDocumentFragment
                            )
                            if (option == "add") {

                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.Documentsupload("id", null, datamap)

                            } else {

                                requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                                documentspresetenter.DocumentsEdit("id", null, datamap)

                            }
                        }
                    }else{
                        toast(activity,"Upload  Vehicle Registeration Certicate Number")
                    }
                }else{
                    toast(activity,"Upload  Vehicle Registeration Certificate Expiry Date")
                }
            }else{
                toast(activity,"Upload  Registeration Certificate")
            }

        })
        // The permit has only "filefor" (vehPermit) and "expDate"; there is no number field. It
        // needs a picture picked on this screen and a date.
        requireView().add_permit_vehicle.setOnClickListener({


            val datamap = HashMap<String, RequestBody>()

            datamap.put(
                "filefor",
                RequestBody.create(MediaType.parse("multipart/form-data"), "vehPermit")
            )
            datamap.put(
                "expDate",
                RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    requireView().txt_permit_Expiry.text.toString()
                )
            )

            println("insurance" + requireView().txt_permit_Expiry.text)
            if (selectedVehiclePermit != null) {
                file = File(selectedVehiclePermit!!.path)

                if(requireView().txt_permit_Expiry.text.toString() != "") {

                    if (file != null) {

                        val filename = file.getName()
                        val mime = getMimeType(file.toString())
                        val fileToUpload = MultipartBody.Part.createFormData(
                            "file",
                            filename,
                            RequestBody.create(MediaType.parse(mime!!), file)
                        )
                        val documentspresetenter = DocumentsPresenter(
                            activity,
                            compositeDisposable,
                            this@VehicleDocumentFragment
                        )
                        if (option == "add") {

                            requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                            documentspresetenter.Documentsupload(
                                "id",
                                fileToUpload,
                                datamap
                            )

                        } else {
                            requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                            documentspresetenter.DocumentsEdit(
                                "id",
                                fileToUpload,
                                datamap
                            )

                        }

                    }else {
                        val documentspresetenter = DocumentsPresenter(
                            activity,
                            compositeDisposable,
                            this@VehicleDocumentFragment
                        )
                        if (option == "add") {
                            requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                            documentspresetenter.Documentsupload("id", null, datamap)

                        } else {

                            requireView().lottie_doc_vehicle.visibility = View.VISIBLE
                            documentspresetenter.DocumentsEdit("id", null, datamap)

                        }
                    }
                }else{
                    toast(activity,"Upload  Permit  Expiry Date")
                }
            }else{
                toast(activity,"Upload  Permit")
            }

        })
    }

    /**
     * Camera asks for CAMERA and WRITE_EXTERNAL_STORAGE, Gallery asks for READ and
     * WRITE_EXTERNAL_STORAGE. The chosen source opens only after the grant succeeds.
     */
    private fun openCameraAlert() {
        val builder1 = AlertDialog.Builder(activity)
        builder1.setMessage("Please Choose!!")
            .setCancelable(false).setPositiveButton(
                "Camera"
            ) { dialog, which ->
                val permissionArray = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

                getPermission(permissionArray, false)

            }
            .setNegativeButton(
                "Gallery"
            ) { dialog, which ->
                val permissionArray = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

                getPermission(permissionArray, true)
            }


        val alert11 = builder1.create()
        // This setCancelable(true) on the built dialog comes after the builder's
        // setCancelable(false) and overrides it, so back or an outside tap can still dismiss the
        // chooser.
        alert11.setCancelable(true)
        alert11.show()
    }

    /**
     * A new PermissionUtility is made per request, sharing compositeDisposable. On success the
     * call routes by isGallery. Both denial callbacks are empty, so a refusal leaves the screen as
     * it was with no message.
     */
    private fun getPermission(permissionList: Array<String>, isGallery: Boolean) {
        val permissionUtility = PermissionUtility(compositeDisposable, rxPermissions!!)
        permissionUtility.getPermission(
            permissionList,
            object : PermissionUtility.onPermissionListener {
                override fun requestedPermissionSuccess() {
                    if (isGallery) {
                        starttogallery()
                    } else {
                        takePictureIntent()
                    }
                }

                override fun requestedPermissionPermanentlyDented() {

                }

                override fun requestedPermissionDenied(permissionArray: Array<String>) {

                }
            })
    }

    /**
     * The chosen path comes back through imagepath, because this fragment is passed to
     * GalleryImages as its PassImageInterface. The dialog is not shown when fragmentManager is
     * null.
     */
    fun starttogallery() {

        listOfAllImages = imageHelper.fetchGalleryImages(activity)
        var imagesalert = GalleryImages(activity, listOfAllImages, this)
        val manager = fragmentManager
        if (manager != null) {
            imagesalert.show(manager, imagesalert.tag)
        }

    }

    /**
     * The capture starts only when some activity can handle the intent; otherwise the tap has no
     * effect. The result returns to onActivityResult with REQUEST_IMAGE_CAPTURE.
     */
    private fun takePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a new file named by a random UUID in the app's
     * private "Images" directory, which getDir creates if needed. Each pick therefore gets its own
     * file and does not overwrite earlier ones.
     */
    fun bitmapToFile(bitmap: Bitmap): Uri {
        //create a file in the app's private "Images" directory to write bitmap data
        val file = File(
            ContextWrapper(activity).getDir(
                "Images",
                Context.MODE_PRIVATE
            ), UUID.randomUUID().toString() + ".jpg"
        )
        try {
            FileOutputStream(file).use { stream: OutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                stream.flush()
            }
        } catch (e: IOException) {
        }
        // Parsing a plain absolute path gives a Uri with no scheme whose path is that same path.
        // Callers rely on this when they rebuild the file with File(uri.path).
        return Uri.parse(file.absolutePath)

    }

    /**
     * Called from the gallery dialog with a file path. The whole file is decoded; if decoding
     * fails the method returns and nothing changes. Otherwise the image is copied into private
     * storage as a JPEG, whatever its original format.
     */
    override fun imagepath(path: String) {

        val bMap = BitmapFactory.decodeFile(path) ?: return
        selectedImage = bitmapToFile(bMap)
        // file holds the most recent pick; each submit sends its own slot's picture.
        file = File(selectedImage!!.path)

        // The slot named by clicked receives the Uri, and its preview shows the decoded bitmap. A
        // registration pick also sets status_rc.
        if (clicked == "insurance") {

            selectedVehicleInsurance = selectedImage
            GlideApp.with(activity)
                .load(bMap)
                .into(requireView().img_upload_insurance)

        } else if (clicked == "permit") {
            selectedVehiclePermit = selectedImage
            GlideApp.with(activity)
                .load(bMap)
                .into(requireView().img_upload_permit)

        } else if (clicked == "rc") {
            selectedVehicleRc = selectedImage
            status_rc = "updated"
            GlideApp.with(activity)
                .load(bMap)
                .into(requireView().img_upload_rc)

        }

    }

    /**
     * Only a successful capture with REQUEST_IMAGE_CAPTURE is handled; a cancelled capture leaves
     * earlier picks in place. The image is read from the "data" extra, and the intent carries no
     * output Uri, so the bitmap saved and uploaded is the camera's small thumbnail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val imageBitmap: Bitmap
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            val extras = data!!.extras
            imageBitmap = extras!!["data"] as Bitmap
            selectedImage = bitmapToFile(imageBitmap)
            file = File(selectedImage!!.path)
            if (clicked == "insurance") {

                selectedVehicleInsurance = selectedImage
                GlideApp.with(activity)
                    .load(imageBitmap)
                    .into(requireView().img_upload_insurance)

            } else if (clicked == "permit") {
                selectedVehiclePermit = selectedImage
                GlideApp.with(activity)
                    .load(imageBitmap)
                    .into(requireView().img_upload_permit)

            } else if (clicked == "rc") {
                selectedVehicleRc = selectedImage
                status_rc = "updated"
                GlideApp.with(activity)
                    .load(imageBitmap)
                    .into(requireView().img_upload_rc)

            }

        }

    }

    /**
     * The extension is taken from the string as if it were a URL. For example, a path ending in
     * ".jpg" gives "jpg" and then "image/jpeg". A string with no recognised extension yields null.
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
     * Both presenters report here, and the result is chosen by type. A DocumentsModel (upload or
     * edit) shows its message. A RegisterModel (from calldocs) fills the form. isfrom is compared
     * with "DocumentEdit" case-sensitively and with "Documentsupload" ignoring case.
     */
    override fun onSucess(objects: Any, isfrom: String) {

        // The loader is hidden before the result is inspected, whatever its type.
        requireView().lottie_doc_vehicle.visibility = View.GONE

        if (objects is DocumentsModel) {
            toast(activity, objects.message)

            println("obja" + objects.update)

            if (isfrom == "DocumentEdit") {

            } else if (isfrom.equals("Documentsupload", true)) {

                val expdate = objects.update[0].registrationexpdate
            }

        } else if (objects is RegisterModel) {

            // Every field is read from the first element of data, so the response must
            // contain at least one entry.
            GlideApp.with(activity)
                .load(objects.data[0].vehInsurance)
                .into(requireView().img_upload_insurance)
            GlideApp.with(activity)
                .load(objects.data[0].vehPermit)
                .into(requireView().img_upload_permit)
            GlideApp.with(activity)
                .load(objects.data[0].veregistration)
                .into(requireView().img_upload_rc)

            // Dates are shown exactly as the response holds them, not in the picker's
            // day-month-year form.
            requireView().txt_insurance_expiry.setText(objects.data[0].vehInsuranceExpDate)
            requireView().txt_permit_Expiry.setText(objects.data[0].vehPermitExpDate)
            requireView().txt_rc_Expiry.setText(objects.data[0].veregistrationExpDate)
            requireView().txt_insurance_number.setText(objects.data[0].vehInsuranceNo)
            requireView().txt_rc_number.setText(objects.data[0].veregistrationNo)
        }




    }

    /**
     * Hides the loader first, so a failed upload does not leave the animation running. Error
     * reporting is left to Utiles.errorbody.
     */
    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        requireView().lottie_doc_vehicle.visibility = View.GONE
        Utiles.errorbody(throwable, activity)
    }

    /**
     * Because the fragment is passed as the presenter's view, the response arrives in onSucess or
     * onFailure; onSucess fills the form when it receives a RegisterModel.
     */
    fun calldocs() {
        val registerpresenter = RegisterPresenter(
            activity, compositeDisposable, this@VehicleDocumentFragment
        )
        registerpresenter.getdocuments("id")
    }


}
