/*
 * Hosts the driver's main screen, where a bottom navigation bar swaps order, history and profile
 * fragments in one container. Two flags record the shown tab so that the back button can step home
 * before closing. The activity also watches drivers_data/<user_id>/proof_status in Firebase, and
 * when that value is inactive or deleted it shows a dialog that cannot be dismissed and whose only
 * button logs out. Presenter results come back through onSucess: a RegisterModel caches driver
 * details in SharedHelper, and a ForgotPasswordModel clears the session and opens MainActivity.
 * The Firebase listener is attached in onCreate and removed in onDestroy.
 */
package com.bridabex.driver.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import com.bridabex.driver.R
import com.bridabex.driver.model.ForgotPasswordModel
import com.bridabex.driver.model.RegisterModel
import com.bridabex.driver.presenter.ForgotPasswordPresenter
import com.bridabex.driver.presenter.RegisterPresenter
import com.bridabex.driver.utility.Utiles
import com.bridabex.driver.utility.baseClass.BaseActivity
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.fragment.HistoryFragment
import com.bridabex.driver.view.fragment.OrderFragment
import com.bridabex.driver.view.fragment.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException

class BottomActivity : BaseActivity(), BasePresenter.CommonView{

    private lateinit var database: FirebaseDatabase
    lateinit var compositeDisposable: CompositeDisposable
    lateinit var navView: BottomNavigationView
    companion object{
        /**
         * Set when the profile tab is shown and read by onBackPressed; as a companion field it is
         * shared by every instance and readable from Java as a static field.
         */
        @JvmField var profileboolean=false;
        fun setProfileboolean(value: Boolean) { profileboolean = value }
    }
    /**
     * True whenever history or profile is shown, so back returns home instead of closing.
     */
    var boolean=false;
    var userid:String = ""
    lateinit var databaseReference: DatabaseReference
    lateinit var activeReference: DatabaseReference
    // Kept so that the same listener is removed when the activity ends
    private val activeListener = eventListener("proof_status")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        compositeDisposable = disposable
        setContentView(R.layout.activity_bottom)

        userid = SharedHelper.getKey(activity, "user_id")

        database = FirebaseDatabase.getInstance()
        // userid comes from the stored user_id key, so the watched node is
        // drivers_data/<user_id>/proof_status.
        databaseReference =database.getReference("drivers_data").child(userid)
        activeReference = databaseReference.child("proof_status")
        // Firebase calls the listener once with the current value and again on each change, so a
        // status set while the app runs shows the dialog at once.
        activeReference.addValueEventListener(activeListener)


        navView= findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        // Driver details are requested with this activity as the view; a RegisterModel reaching
        // onSucess is cached field by field.
        RegisterPresenter(activity, compositeDisposable, this).Driverdetails("id")
        // Home is shown first with both flags false, matching the home tab, so a first back press
        // closes the activity.
        loadFragment(OrderFragment(), R.id.fragment_container)


    }


    /**
     * Builds a listener that routes snapshots by the from key; only proof_status is handled, and
     * missing or empty values are dropped before routing.
     */
    private fun eventListener(from : String) : ValueEventListener {

        val listener:ValueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot : DataSnapshot) {
                if(dataSnapshot.exists() && dataSnapshot.value.toString().length>0) {
                    when (from) {
                        "proof_status" -> activeData(dataSnapshot)
                        else -> {
                        }
                    }
                }
            }

            override fun onCancelled(error : DatabaseError) {

            }
        }
        return listener
    }

    private fun activeData(dataSnapshot : DataSnapshot) {
        val proof_status : Any? = dataSnapshot.value

        try {
            if(dataSnapshot.exists() && dataSnapshot.value.toString().length>0) {
                // dataSnapshot.value is compared with equals, so only a String exactly equal to
                // inactive or deleted matches; any other status, such as active, leaves the screen
                // unchanged.
                if (proof_status == "inactive" || proof_status=="deleted") {
                    val builder = AlertDialog.Builder(activity)
                   if (proof_status == "inactive") {
                        builder.setMessage("Akun Anda tidak aktif. Silakan hubungi admin")
                        // The dialog cannot be cancelled, so back or an outside tap does not close
                        // it; the driver's only way out is the button, which starts logout.
                        builder.setCancelable(false)
                        builder.setPositiveButton("baik", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                ForgotPasswordPresenter(activity, compositeDisposable, this@BottomActivity).Logout("id")
                            }
                        })

                    } else if (proof_status == "deleted") {
                        builder.setMessage("Akun Anda telah dihapus")
                        builder.setCancelable(false)
                        builder.setPositiveButton("baik", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                ForgotPasswordPresenter(activity, compositeDisposable, this@BottomActivity).Logout("id")
                            }
                        })

                    }

                    // A new dialog is built for every matching update.
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        } catch (e: Exception) {
            // Any exception while building or showing the dialog is only printed, leaving the
            // screen as it was.
            e.printStackTrace()
        }
    }

    /**
     * Each tab sets the two flags before swapping fragments: home sets false/false, history
     * true/false and profile true/true. Returning true lets the bar mark the item selected, and
     * any other id returns false.
     */
    private val onNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home->{
                    boolean=false
                    profileboolean=false
                    loadFragment(OrderFragment(), R.id.fragment_container)
                    return true
                }
                R.id.navigation_dashboard->{
                    boolean=true
                    profileboolean=false
                    loadFragment(HistoryFragment(), R.id.fragment_container)
                    return true
                }
                R.id.navigation_profile->{
                    boolean=true
                    profileboolean=true
                    loadFragment(ProfileFragment(), R.id.fragment_container)
                    return true
                }
            }
            return false
        }
    }

    override fun onSucess(objects: Any, isfrom: String) {
        when(objects){

             is RegisterModel -> {
                 // Document fields are cached only when document equals Uploaded, ignoring case;
                 // data must hold at least one entry or data[0] throws.
                 if(objects.data[0].document.equals("Uploaded",true)) {
                      SharedHelper.putKey(activity, "dvrLicence", objects.data[0].dvrLicence)
                      SharedHelper.putKey(activity, "dvrLicenceExpDate", objects.data[0].dvrLicenceExpDate)
                      SharedHelper.putKey(activity, "dvrLicenceNo", objects.data[0].dvrLicenceNo)
                      SharedHelper.putKey(activity, "dvrInsurance", objects.data[0].dvrInsurance)
                      SharedHelper.putKey(activity, "dvrInsuranceExpDate", objects.data[0].dvrInsuranceExpDate)
                      SharedHelper.putKey(activity, "vehInsurance", objects.data[0].vehInsurance)
                      SharedHelper.putKey(activity, "vehInsuranceExpDate", objects.data[0].vehInsuranceExpDate)
                      SharedHelper.putKey(activity, "vehInsuranceNo", objects.data[0].vehInsuranceNo)
                      SharedHelper.putKey(activity, "vehPermit", objects.data[0].vehPermit)
                      SharedHelper.putKey(activity, "vehPermitExpDate", objects.data[0].vehPermitExpDate)
                      SharedHelper.putKey(activity, "veregistration", objects.data[0].veregistration)
                      SharedHelper.putKey(activity, "veregistrationExpDate", objects.data[0].veregistrationExpDate)
                      SharedHelper.putKey(activity, "veregistrationNo", objects.data[0].veregistrationNo)
                  }
                 SharedHelper.putKey(activity, "name", objects.data[0].name)
                 SharedHelper.putKey(activity, "email", objects.data[0].email)
                 SharedHelper.putKey(activity, "phone", objects.data[0].phone)
                 // The avatar comes from fileurl on the response itself, not from the first data
                 // entry.
                 SharedHelper.putKey(activity, "avatar", (objects.fileurl))
                 // This replaces the stored user_id that onCreate used to pick the Firebase node;
                 // the listener already attached keeps its old path.
                 SharedHelper.putKey(activity, "user_id", objects.data[0].userId)
                 SharedHelper.putKey(activity, "document", objects.data[0].document)
             }
        }
        // A separate when, so RegisterModel and ForgotPasswordModel handling do not depend on each
        // other.
        when(objects){
            is ForgotPasswordModel->{
                toast(activity, objects.message)
                activity.finish()
                // finish() only schedules closing, so activity is still usable for clearing
                // the token and preferences.
                SharedHelper.putToken(activity, "token", null)
                SharedHelper.clearSharedPreferences(activity)
                // With preferences cleared, the next screen is MainActivity, opened through
                // setTntent.
                setTntent(MainActivity::class.java,0)
            }
        }
    }

    /**
     * Trace: on profile, profileboolean is true, so back reselects profile and reloads it. On
     * history, only boolean is true, so back goes home. On home, both flags are false and the
     * activity finishes.
     */
    override fun onBackPressed() {

         if (profileboolean) {
             navView.setSelectedItemId(R.id.navigation_profile);
             loadFragment(ProfileFragment(), R.id.fragment_container)
        }else if (boolean) {
             navView.setSelectedItemId(R.id.navigation_home);
             loadFragment(OrderFragment(), R.id.fragment_container)
         }else {
             finish()
        }
    }

    override fun onDestroy() {
        // Removes the same listener object that onCreate added; a fresh one from eventListener
        // would not match, and updates would keep arriving.
        activeReference.removeEventListener(activeListener)
        super.onDestroy()
    }

    @Throws(IOException::class)
    override fun onFailure(throwable:Throwable, isfrom: String) {
        // Failures from both presenters land here and go to Utiles.errorbody, whatever isfrom
        // is.
        Utiles.errorbody(throwable, activity)
    }
}
