/*
 * Lets a driver attach an insurance image and expiry date, and a licence image, number and expiry
 * date, then send each one to the server as a multipart upload. The "from" extra picks the mode:
 * "add" prefills the fields from values stored in SharedHelper and posts through Documentsupload,
 * and any other value fetches the saved documents from the server and posts through DocumentsEdit.
 * A picked image arrives from the camera result or the gallery dialog callback and is saved as a
 * JPEG in the app's own directory. The clicked field then decides whether the image's Uri goes to
 * the insurance slot or the licence slot. Presenter replies come back through onSucess and
 * onFailure, which hide the loading animation that each upload shows.
 */
package com.bridabex.driver.view.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bridabex.driver.R
import com.bridabex.driver.model.DocumentsModel
import com.bridabex.driver.model.RegisterModel
import com.bridabex.driver.presenter.DocumentsPresenter
import com.bridabex.driver.presenter.RegisterPresenter
import com.bridabex.driver.utility.ImageHelper
import com.bridabex.driver.utility.PermissionUtility
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseActivity
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.fragment.GalleryImages
import com.bridabex.driver.view.fragment.VehicleDocumentFragment
import com.google.android.material.button.MaterialButton
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable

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
 * Acts as the callback for both the gallery picker (imagepath) and the presenters (onSucess,
 * onFailure), so every asynchronous result comes back into this one instance.
 */
class DocumentActivity : BaseActivity(), GalleryImages.PassImageInterface, BasePresenter.CommonView {



    /**
     * Created in onCreate and read with !! by getPermission, so a picker can only be opened after
     * onCreate has run.
     */
    var rxPermissions:RxPermissions?=null
    /**
     * Taken from the base activity's disposable and handed to every presenter and to
     * PermissionUtility, so they all share one container.
     */
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Uri of the file most recently written by bitmapToFile, before it is copied to the insurance
     * or licence slot.
     */
    internal var selectedImage: Uri?=null
    /**
     * Set only when the user picks an image while clicked is "insurance". The insurance button
     * refuses to upload while this is null.
     */
    var selectedInsurance:Uri?=null
    var selectedLicense:Uri?=null
    /**
     * Holds the image picked last, until a submit sets it to the image of its own document. It
     * is assigned in the same places as selectedInsurance and selectedLicense, so it is
     * initialised whenever either of those is non-null.
     */
    lateinit var file: File
    /**
     * "add" selects first-time upload and prefilling from SharedHelper. Any other value selects
     * edit mode, which loads the documents from the server.
     */
    lateinit var option: String

    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    internal val REQUEST_IMAGE_CAPTURE = 2
    private var listOfAllImages = ArrayList<String>()
    private val imageHelper = ImageHelper()

    /**
     * Either "insurance" or "license". It is set by the last image or expiry field tapped and
     * routes both the date picker result and the picked image.
     */
    var clicked:String=""
    /**
     * Passed on to VehicleDocumentFragment. Only "profilefragment", "mainactivity" and
     * "signupfragment" make the next button do anything.
     */
    var loadpage:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document)
        findViewById<TextView>(R.id.txt_toolbar).setText("Driver Documents")
        compositeDisposable = disposable
        intent?.let {
            try {
                // A missing extra makes !! throw, and the catch only prints the stack trace.
                option=it.getStringExtra("from")!!

                loadpage=it.getStringExtra("loadpage")!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // In add mode the fields are filled from stored values. An empty image key or an expiry of
        // "Invalid date" leaves that field blank.
        if (option.equals("add")){


            if (SharedHelper.getKey(activity,"dvrInsurance")!=""){
                Glide.with(activity).load(SharedHelper.getKey(activity,"dvrInsurance")).into(findViewById<ImageView>(R.id.img_upload))
            }
            if (SharedHelper.getKey(activity,"dvrInsuranceExpDate")!="Invalid date"){
                findViewById<AppCompatEditText>(R.id.txt_expiry_number).setText(SharedHelper.getKey(activity,"dvrInsuranceExpDate"))
            }
            if (SharedHelper.getKey(activity,"dvrLicence")!=""){
                Glide.with(activity).load(SharedHelper.getKey(activity,"dvrLicence")).into(findViewById<ImageView>(R.id.img_upload_license))
            }
            if (SharedHelper.getKey(activity,"dvrLicenceExpDate")!="Invalid date"){
                findViewById<AppCompatEditText>(R.id.txt_license_Expiry).setText(SharedHelper.getKey(activity,"dvrLicenceExpDate"))
            }
            if (SharedHelper.getKey(activity,"dvrLicenceNo")!=""){
                findViewById<AppCompatEditText>(R.id.txt_license_number).setText(SharedHelper.getKey(activity,"dvrLicenceNo"))
            }
        }else{
            findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
                onBackPressed()
            }

            // In edit mode the fields are filled later, when the server reply reaches the
            // RegisterModel branch of onSucess.
            callfun()
        }

        rxPermissions= RxPermissions(this)
        compositeDisposable = disposable

        findViewById<TextView>(R.id.txt_next).setOnClickListener {


            when(loadpage){
                "profilefragment"->{
                    // All three accepted loadpage values load the same fragment into
                    // container_doc, passing the mode and the page name through.
                    loadFragment(VehicleDocumentFragment(option,loadpage),R.id.container_doc)
                }
                "mainactivity"->{
                    loadFragment(VehicleDocumentFragment(option,loadpage),R.id.container_doc)
                }
                "signupfragment"->{
                    loadFragment(VehicleDocumentFragment(option,loadpage),R.id.container_doc)

                }

            }


        }

        findViewById<ImageView>(R.id.img_upload).setOnClickListener {
           // Must be set before the picker opens, because imagepath and onActivityResult read it
           // to choose which slot receives the image.
           clicked="insurance"
            openCameraAlert()
        }

        findViewById<ImageView>(R.id.img_upload_license).setOnClickListener {
            clicked="license"
            openCameraAlert()
        }

        // Today's date is the one the picker opens on.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // One dialog serves both expiry fields. Its listener writes into whichever field clicked
        // names at the moment a date is picked.
        val dat = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val mon=monthOfYear+1
            if (clicked.equals("insurance")){
                findViewById<AppCompatEditText>(R.id.txt_expiry_number).setText("${dayOfMonth}-$mon-$year")
            }else if (clicked.equals("license")){
                findViewById<AppCompatEditText>(R.id.txt_license_Expiry).setText("${dayOfMonth}-$mon-$year")
            }

        } , year, month, day)

        findViewById<AppCompatEditText>(R.id.txt_expiry_number).setOnClickListener {
            clicked="insurance"
            dat.show()
        }

        findViewById<AppCompatEditText>(R.id.txt_license_Expiry).setOnClickListener {
            clicked="license"
            dat.show()
        }


        // Sends the document name, its expiry text and the image file. The image must be picked
        // and the expiry must be non-empty, or a toast asks for the missing one.
        findViewById<MaterialButton>(R.id.add_insurance).setOnClickListener {
            var map = HashMap<String, RequestBody>()
            map["filefor"] = RequestBody.create(MediaType.parse("multipart/form-data"), "dvrInsurance")
            map["licenceexp"] = RequestBody.create(MediaType.parse("multipart/form-data"), findViewById<AppCompatEditText>(R.id.txt_expiry_number).text.toString())
            println("insurance"+findViewById<AppCompatEditText>(R.id.txt_expiry_number).text)
            if (selectedInsurance!=null){
                // The Uri was parsed from an absolute path in bitmapToFile, so its path gives back
                // the JPEG written there.
                file = File(selectedInsurance!!.path)


                if (!findViewById<AppCompatEditText>(R.id.txt_expiry_number).text.toString().equals("")){

                    // Reached only with selectedInsurance set, and file was just set from it.
                    if (file!=null){
                        val mFile = file.name
                        // Files from bitmapToFile end in .jpg, so this gives "image/jpeg". A null
                        // result would make the !! on the next line throw.
                        val mimeType: String? = getMimeType(file.toString())
              val mg:MultipartBody.Part= MultipartBody.Part.createFormData("file", mFile, RequestBody.create(MediaType.parse(
                  mimeType!!), file))
                        val presenter = DocumentsPresenter(activity, compositeDisposable, this)

                        if (option.equals("add")){
                            presenter.Documentsupload(
                                "id",
                                mg,map)
                            // The loading animation stays visible until onSucess or onFailure
                            // hides it.
                            findViewById<LottieAnimationView>(R.id.lottie_doc_activity).visibility=View.VISIBLE
                        }else{
                            presenter.DocumentsEdit(
                                "id",
                                mg,map)
                            findViewById<LottieAnimationView>(R.id.lottie_doc_activity).visibility=View.VISIBLE
                        }


                    }else{

                        val presenter = DocumentsPresenter(activity, compositeDisposable, this)
                        if (option.equals("add")){
                            toast(activity,"Upload  Insurance")
                        }else{
                            presenter.DocumentsEdit(
                                "id",
                                null,map)
                        }


                    }


                }else{
                    toast(activity,"Upload  Insurance Expiry Date")
                }

            }else{
                toast(activity,"Upload  Insurance")
            }
        }

        // Same flow as the insurance button, but with text/plain parts and an added licence
        // number. It only checks that an image was picked, so an empty number or expiry is sent as
        // is.
        findViewById<MaterialButton>(R.id.add_license).setOnClickListener {

            var map = HashMap<String, RequestBody>()
            map["filefor"] = RequestBody.create(MediaType.parse("text/plain"), "dvrLicence")
            map["licenceNo"] = RequestBody.create(MediaType.parse("text/plain"), findViewById<AppCompatEditText>(R.id.txt_license_number).text.toString())
            map["licenceexp"] = RequestBody.create(MediaType.parse("text/plain"), findViewById<AppCompatEditText>(R.id.txt_license_Expiry).text.toString())

            if (selectedLicense!=null){
                // Overwrites the shared file field, which still held whichever image was picked
                // last.
                file = File(selectedLicense!!.path)


                if (file!=null){
                    val mFile = file.name
                    val mimeType: String? = getMimeType(file.toString())
                    val mg: MultipartBody.Part = MultipartBody.Part.createFormData("file", mFile, RequestBody.create(
                        MediaType.parse(mimeType!!), file))

                    val presenter = DocumentsPresenter(activity, compositeDisposable, this)
                    if (option.equals("add")){
                        presenter.Documentsupload(
                            "id",
                            mg,map)
                        findViewById<LottieAnimationView>(R.id.lottie_doc_activity).visibility=View.VISIBLE
                    }else{
                        presenter.DocumentsEdit(
                            "id",
                           mg,map)
                        findViewById<LottieAnimationView>(R.id.lottie_doc_activity).visibility=View.VISIBLE
                    }


                }else{

                    val presenter = DocumentsPresenter(activity, compositeDisposable, this)
                    if (option.equals("add")){
                        toast(activity,"Upload  License")
                    }else{
                        presenter.DocumentsEdit(
                            "id",
                            null,map)

                    }

                }



            }else{
                toast(activity,"Upload  License")
            }

        }


    }


    /**
     * The isfrom string names the presenter call. Upload and edit replies both show the server
     * message, and only an edit reply reloads the documents to refresh the fields.
     */
    override fun onSucess(objects: Any, isfrom: String) {
        if (objects is DocumentsModel) {
            findViewById<LottieAnimationView>(R.id.lottie_doc_activity).visibility=View.GONE
            if (isfrom.equals("Documentsupload")){
                toast(activity, objects.message)
            }
            if (isfrom.equals("DocumentEdit")){
                toast(activity, objects.message)
                callfun()
            }

        }else if (objects is RegisterModel) {
            // Only the first element of data is read. The images load from the returned addresses
            // and the three text fields are overwritten.
            Glide.with(activity).load(objects.data[0].dvrLicence).into(findViewById<ImageView>(R.id.img_upload_license))
            Glide.with(activity).load(objects.data[0].dvrInsurance).into(findViewById<ImageView>(R.id.img_upload))
            findViewById<AppCompatEditText>(R.id.txt_expiry_number).setText(objects.data[0].dvrInsuranceExpDate)
            findViewById<AppCompatEditText>(R.id.txt_license_Expiry).setText(objects.data[0].dvrLicenceExpDate)
            findViewById<AppCompatEditText>(R.id.txt_license_number).setText(objects.data[0].dvrLicenceNo)

        }



    }

    /**
     * Any presenter error hides the loader, and Utiles.errorbody decides what to show the user.
     */
    @Throws(IOException::class)
    override fun onFailure(throwable: Throwable, isfrom: String) {
        findViewById<LottieAnimationView>(R.id.lottie_doc_activity).visibility=View.GONE
        Utiles.errorbody(throwable,activity)
    }


    /**
     * The extension is taken from the path string and mapped to a MIME type. For example,
     * "…/abc.jpg" gives "jpg", then "image/jpeg". An extension with no known mapping returns null.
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
     * Camera and Gallery each request their own storage and camera permissions before opening.
     * setCancelable(true) on the built dialog overrides the builder's false, so back or an outside
     * tap dismisses it.
     */
    private fun openCameraAlert() {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Please Choose!!").setCancelable(
            false
        ).setPositiveButton(
            "Camera"
        ) { dialog, id ->

            val permissionList: Array<String> = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            getPermission(permissionList,false)

        }.setNegativeButton(
            "Gallery"
        ) { dialog, id ->
            val permissionList: Array<String> = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            getPermission(permissionList,true)

        }
        val alert = builder.create()
        alert.setCancelable(true)
        alert.show()
    }


    /**
     * On success, isgallery chooses the gallery dialog or the camera intent. Both denial callbacks
     * are empty, so a refused permission opens nothing and shows nothing.
     */
    private fun getPermission(
        permissionList: Array<String>,isgallery:Boolean
    ) {
        PermissionUtility(
            compositeDisposable,
            rxPermissions!!
        ).getPermission(permissionList, object : PermissionUtility.onPermissionListener {
            override fun requestedPermissionSuccess() {


                if (isgallery){
                    starttogallery()
                }else{
                    takePictureIntent()
                }

            }

            override fun requestedPermissionDenied(permissionArray: Array<String>) {
            }

            override fun requestedPermissionPermanentlyDented() {}
        })
    }

    /**
     * Shows the gallery picker dialog when the user chooses to pick from the gallery
     */
    fun starttogallery() {
        // The gallery list is fetched anew each time, so images added since the last pick are
        // included.
        listOfAllImages = imageHelper.fetchGalleryImages(activity)
        val dialogFragment =
            GalleryImages(activity, listOfAllImages,this)
        // If fragmentManager is null, no picker is shown. The chosen path comes back through
        // imagepath.
        fragmentManager?.let { dialogFragment.show(it, dialogFragment.tag) }
    }

    /**
     * This function open the camera to take image
     */
    private fun takePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no camera app able to handle the intent, nothing happens.
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
        }
    }


    override fun imagepath(path: String) {
        // The gallery image is decoded and re-saved as a new JPEG, so uploads always use a file
        // inside the app's own directory.
        // A file that does not decode as a picture is not taken.
        val myBitmap = BitmapFactory.decodeFile(path) ?: return


        // Writes a fresh copy and also updates file, so the next submit of either document refers
        // to this image until it sets file itself.
        selectedImage= bitmapToFile(myBitmap)
        file= File(selectedImage!!.path)

        // Any value other than "insurance", including an empty clicked, sends the image to the
        // licence slot.
        if (clicked.equals("insurance")){
            selectedInsurance=selectedImage
            Glide.with(activity).load(myBitmap).into(findViewById<ImageView>(R.id.img_upload))
        }else{
            selectedLicense=selectedImage
            Glide.with(activity).load(myBitmap).into(findViewById<ImageView>(R.id.img_upload_license))

        }


    }


    /**
     * getDir with mode 0 opens or creates the app-private "Images" folder. The random UUID name
     * keeps each pick from overwriting an earlier file.
     */
    fun bitmapToFile(bitmap: Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(activity)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images",0)

        file = File(file,"${UUID.randomUUID()}.jpg")

        try{
            // Compress the bitmap and save in jpg format
            FileOutputStream(file).use { stream: OutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
            stream.flush()
            }
        }catch (e: IOException){
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without an output location, the camera app returns only a small preview bitmap under the
        // "data" extra. That preview is what gets saved and uploaded.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            val extras = data!!.extras
            val imageBitmap = extras!!["data"] as Bitmap
            selectedImage = bitmapToFile(imageBitmap)
            file= File(selectedImage!!.path)
            // The same routing as imagepath applies: "insurance" fills the insurance slot, and
            // anything else fills the licence slot.
            if (clicked.equals("insurance")){
                selectedInsurance=selectedImage
                Glide.with(activity).load(imageBitmap).into(findViewById<ImageView>(R.id.img_upload))
            }else{
                selectedLicense=selectedImage
                Glide.with(activity).load(imageBitmap).into(findViewById<ImageView>(R.id.img_upload_license))

            }

        }
    }

    fun callfun(){
        // The reply arrives in onSucess, where a RegisterModel refills the images and the three
        // text fields.
        RegisterPresenter(this, compositeDisposable, this).getdocuments("id")
    }


}
