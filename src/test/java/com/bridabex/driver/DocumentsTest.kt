/*
 * Exercises DocumentActivity, where a driver uploads an insurance and a licence on the first
 * screen, then a vehicle insurance, permit and registration certificate on the vehicle screen that
 * "next" opens. Before each test a driver without documents is registered and logged in, which
 * lands on DocumentActivity; a picture is placed in the media store, and storage and camera are
 * granted. Each test builds its own DocumentActivity with the "from" and "loadpage" extras, picks
 * images with pickFromGallery or takePicture, fills dates and numbers, and uploads. Results are
 * checked against what the stub server returns from getdocs, through toasts, or by which activity
 * starts next.
 */
package com.bridabex.driver

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.bridabex.driver.utility.appControl.appController
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.DocumentActivity
import com.bridabex.driver.view.activity.MainActivity
import com.bridabex.driver.view.fragment.GalleryImages
import com.bridabex.driver.view.fragment.ProfileFragment

import java.io.File
import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DocumentsTest : HostTest() {
    /**
     * Kept so a test can log in again as the same driver.
     */
    private lateinit var phone: String
    /**
     * The file path of the media store picture, which one test overwrites.
     */
    private lateinit var picture: String

    @Before
    fun driverWithoutDocuments() {
        phone = registerDriver(withDocuments = false).first
        login(phone, "rahasia1")
        // A driver without documents is sent to the documents screen at login.
        waitForStart(DocumentActivity::class.java)
        picture = mediaStoreImage()
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /**
     * setup() runs the activity through create, start and resume with the given extras, so it is
     * ready for clicks.
     */
    private fun documents(from: String, loadpage: String): DocumentActivity = Robolectric.buildActivity(DocumentActivity::class.java,
        Intent(app, DocumentActivity::class.java).putExtra("from", from).putExtra("loadpage", loadpage)).setup().get()


    /**
     * Fetches the current driver's stored documents from the server, blocking, and uses the first
     * entry.
     */
    private fun stored() = appController.retrofitClient().getdocs("id", SharedHelper.getToken(app, "token")).blockingFirst().data[0]

    /**
     * Clicks the button and waits for the toast; uploads use the default message, while edits pass
     * "Dokumen berhasil diperbarui".
     */
    private fun upload(screen: View, button: Int, message: String = "Dokumen berhasil diunggah") =
        expectToast(message) { screen.click(button) }

    /** The vehicle screen that "next" opens (a gallery sheet left open by the first screen aside). */
    private fun vehicleScreen(doc: DocumentActivity): View {
        doc.root.click(R.id.txt_next)
        // Any fragment with a view other than the gallery counts, because a gallery sheet may
        // still be attached.
        waitUntil("the vehicle screen") { doc.supportFragmentManager.fragments.any { it.view != null && it !is GalleryImages } }
        return doc.top
    }

    /** The width of the picture that the server keeps at this address. */
    private fun width(url: String) = URL(url).openStream().use { BitmapFactory.decodeStream(it) }.width

    @Test
    fun driverDocumentsUploadFromGalleryAndCamera() {
        val doc = documents("add", "mainactivity")
        doc.root.click(R.id.img_upload)
        pickFromGallery(doc)
        // The month passed is zero-based: (2030, 0, 15) shows as "15-1-2030", with day first and
        // no padding.
        doc.root.pickDate(R.id.txt_expiry_number, 2030, 0, 15)
        assertEquals("15-1-2030", doc.root.text(R.id.txt_expiry_number))
        upload(doc.root, R.id.add_insurance)

        doc.root.click(R.id.img_upload_license)
        takePicture(doc)
        doc.root.type(R.id.txt_license_number, "SIM-77")
        // (2031, 5, 30) is stored as "30-6-2031".
        doc.root.pickDate(R.id.txt_license_Expiry, 2031, 5, 30)
        upload(doc.root, R.id.add_license)

        val stored = stored()
        assertEquals("15-1-2030", stored.dvrInsuranceExpDate)
        assertEquals("SIM-77", stored.dvrLicenceNo)
        assertEquals("30-6-2031", stored.dvrLicenceExpDate)
        // The licence picture now lives on the local stub server.
        assertTrue(stored.dvrLicence.startsWith("http://localhost:"))
    }

    @Test
    fun vehicleDocumentsCompleteTheDriverWhoThenGoesHome() {
        // The driver documents are sent first, so these vehicle uploads complete the set.
        sendDriverDocuments()
        val doc = documents("add", "mainactivity")
        val vehicle = vehicleScreen(doc)
        // Each row holds (slot, date field, number field, upload button); the permit has no number
        // field, marked by 0.
        for ((slot, date, number, button) in listOf(
            listOf(R.id.img_upload_insurance, R.id.txt_insurance_expiry, R.id.txt_insurance_number, R.id.add_insurance_vehicle),
            listOf(R.id.img_upload_permit, R.id.txt_permit_Expiry, 0, R.id.add_permit_vehicle),
            listOf(R.id.img_upload_rc, R.id.txt_rc_Expiry, R.id.txt_rc_number, R.id.add_rc_vehicle))) {
            vehicle.click(slot)
            pickFromGallery(doc)
            // (2029, 11, 31) is 31-12-2029.
            vehicle.pickDate(date, 2029, 11, 31)
            if (number != 0) vehicle.type(number, "B 1234 XY")
            upload(vehicle, button)
        }
        // With all five uploaded, the server reports the documents as "Uploaded".
        assertEquals("Uploaded", stored().document)
        vehicle.click(R.id.submit_document)
        waitForStart(BottomActivity::class.java)

        // A fresh login now goes straight to home instead of the documents screen.
        login(phone, "rahasia1")
        waitForStart(BottomActivity::class.java)
    }

    @Test
    fun eachDocumentSendsItsOwnPictureWhateverWasPickedLast() {
        val doc = documents("add", "mainactivity")
        doc.root.click(R.id.img_upload)
        pickFromGallery(doc) // 40 wide
        doc.root.click(R.id.img_upload_license)
        takePicture(doc) // 16 wide
        doc.root.pickDate(R.id.txt_expiry_number, 2030, 0, 15)
        // The insurance was picked from the gallery before the licence photo, so its upload must
        // still carry the 40-wide picture.
        upload(doc.root, R.id.add_insurance)
        assertEquals(40, width(stored().dvrInsurance))

        val vehicle = vehicleScreen(doc)
        vehicle.click(R.id.img_upload_insurance)
        pickFromGallery(doc)
        vehicle.click(R.id.img_upload_permit)
        takePicture(doc)
        vehicle.pickDate(R.id.txt_insurance_expiry, 2029, 11, 31)
        vehicle.type(R.id.txt_insurance_number, "B 1234 XY")
        // The same rule holds on the vehicle screen: the 16-wide permit photo must not replace the
        // insurance picture.
        upload(vehicle, R.id.add_insurance_vehicle)
        assertEquals(40, width(stored().vehInsurance))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aGalleryFileThatIsNoPictureIsNotTaken() {
        // Overwrites the gallery file with text; native graphics mode makes decoding real, so this
        // file does not decode as a picture.
        File(picture).writeText("no picture")
        val doc = documents("add", "mainactivity")
        doc.root.click(R.id.img_upload)
        pickFromGallery(doc)
        doc.root.pickDate(R.id.txt_expiry_number, 2030, 0, 15)
        doc.root.click(R.id.add_insurance)
        // The undecodable file is refused with the same toast as no picture at all.
        assertEquals("Upload  Insurance", toast)
    }

    /** The driver's two documents, sent the way the first screen sends them. */
    private fun sendDriverDocuments() {
        val doc = documents("add", "mainactivity")
        doc.root.click(R.id.img_upload)
        pickFromGallery(doc)
        doc.root.pickDate(R.id.txt_expiry_number, 2030, 0, 15)
        upload(doc.root, R.id.add_insurance)
        doc.root.click(R.id.img_upload_license)
        pickFromGallery(doc)
        doc.root.pickDate(R.id.txt_license_Expiry, 2030, 0, 15)
        upload(doc.root, R.id.add_license)
        // Both driver pictures are stored before the caller goes on.
        stored().run { assertTrue(dvrInsurance.isNotEmpty() && dvrLicence.isNotEmpty()) }
    }

    @Test
    fun missingImageOrDateIsRefusedWithItsToast() {
        val doc = documents("add", "mainactivity")
        // Checks run in order: picture, then expiry date, then number; each refusal names the
        // missing piece.
        doc.root.click(R.id.add_insurance)
        assertEquals("Upload  Insurance", toast)
        doc.root.click(R.id.add_license)
        assertEquals("Upload  License", toast)
        doc.root.click(R.id.img_upload)
        pickFromGallery(doc)
        doc.root.click(R.id.add_insurance)
        assertEquals("Upload  Insurance Expiry Date", toast)

        val vehicle = vehicleScreen(doc)
        vehicle.click(R.id.add_insurance_vehicle)
        assertEquals("Upload  Vehicle Insurance", toast)
        vehicle.click(R.id.add_permit_vehicle)
        assertEquals("Upload  Permit", toast)
        vehicle.click(R.id.add_rc_vehicle)
        assertEquals("Upload  Registeration Certificate", toast)
        vehicle.click(R.id.img_upload_insurance)
        pickFromGallery(doc)
        vehicle.pickDate(R.id.txt_insurance_expiry, 2029, 0, 1)
        vehicle.click(R.id.add_insurance_vehicle)
        assertEquals("Upload  Vehicle Insurance Number", toast)
        // Nothing was stored for the refused vehicle insurance.
        assertEquals("", stored().vehInsurance)
    }

    @Test
    fun theVehicleScreenOutlivesARotationAndAnOpenGalleryCloses() {
        val controller = Robolectric.buildActivity(DocumentActivity::class.java, Intent(app, DocumentActivity::class.java)
            .putExtra("from", "add").putExtra("loadpage", "signupfragment")).setup()
        controller.get().root.click(R.id.txt_next)
        shadowOf(controller.get().mainLooper).idle()
        controller.get().top.click(R.id.img_upload_insurance)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(controller.get().mainLooper).idle()
        assertTrue(controller.get().allFragments.any { it is GalleryImages })

        // The gallery sheet is not restored after recreation, but the vehicle screen is, since its
        // submit button still answers.
        controller.recreate()
        shadowOf(controller.get().mainLooper).idle()
        assertTrue(controller.get().allFragments.none { it is GalleryImages })
        controller.get().top.click(R.id.submit_document)
        assertEquals("Harap tunggu hingga admin menyetujui", toast)
    }

    @Test
    fun galleryAsksForStorageFirstAndOpensOnlyWhenAllowed() {
        // With storage denied, tapping a picture slot must first ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val doc = documents("add", "mainactivity")
        fun askAndAnswer(result: Int) {
            doc.root.click(R.id.img_upload)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            shadowOf(doc.mainLooper).idle()
            val asked = shadowOf(doc).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
            // Answers the request directly, with the same request code and one result for each of
            // the two permissions.
            doc.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result, result))
            shadowOf(doc.mainLooper).idle()
        }
        askAndAnswer(PackageManager.PERMISSION_DENIED)
        // A refusal must not open the gallery.
        assertTrue(doc.allFragments.none { it is GalleryImages })
        askAndAnswer(PackageManager.PERMISSION_GRANTED)
        assertTrue(doc.allFragments.any { it is GalleryImages })
    }

    @Test
    fun editModeLoadsTheStoredDocumentsAndSavesThroughEdit() {
        sendDriverDocuments()
        val doc = documents("edit", "profilefragment")
        // In edit mode the screen loads the stored documents; the licence date sent earlier shows
        // once loading finishes.
        waitUntil("the stored documents") { doc.root.text(R.id.txt_license_Expiry) == "15-1-2030" }
        doc.root.click(R.id.img_upload_license)
        pickFromGallery(doc)
        doc.root.type(R.id.txt_license_number, "SIM-88")
        upload(doc.root, R.id.add_license, "Dokumen berhasil diperbarui")
        // After saving, the screen reloads from the server, so the new number comes back.
        waitUntil("the reload") { doc.root.text(R.id.txt_license_number) == "SIM-88" }
        assertEquals("SIM-88", stored().dvrLicenceNo)
    }

    @Test
    fun submitLeadsOnByWhereTheScreenWasOpenedFrom() {
        fun submit(loadpage: String): DocumentActivity {
            val doc = documents("add", loadpage)
            doc.root.click(R.id.txt_next)
            shadowOf(doc.mainLooper).idle()
            doc.top.click(R.id.submit_document)
            shadowOf(doc.mainLooper).idle()
            return doc
        }
        submit("mainactivity")
        // Opened from MainActivity, submit goes to the home screen.
        waitForStart(BottomActivity::class.java)

        val fromProfile = submit("profilefragment")
        // Opened from the profile, submit shows ProfileFragment inside the last fragment's child
        // manager.
        assertTrue(fromProfile.supportFragmentManager.fragments.last().childFragmentManager.fragments.single() is ProfileFragment)

        submit("signupfragment")
        // Opened from sign-up, submit asks the driver to wait for approval, returns to
        // MainActivity and clears the token and user id.
        assertEquals("Harap tunggu hingga admin menyetujui", toast)
        waitForStart(MainActivity::class.java)
        assertEquals("", SharedHelper.getToken(app, "token"))
        assertEquals("", SharedHelper.getKey(app, "user_id"))
    }
}
