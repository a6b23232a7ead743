/*
 * Shows the signed-in account's name, phone and avatar read from SharedHelper, plus links to edit
 * the profile, change the password or edit documents. Edit profile and change password are added
 * as fragments over container_profile, and documents open DocumentActivity. Sign-out sends a
 * logout request through ForgotPasswordPresenter. A ForgotPasswordModel reply clears the stored
 * session and opens MainActivity, while a failure only shows a toast.
 */
package com.bridabex.driver.view.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bridabex.driver.R
import com.bridabex.driver.model.ForgotPasswordModel
import com.bridabex.driver.presenter.ForgotPasswordPresenter
import com.bridabex.driver.utility.baseClass.BaseFragment
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import com.bridabex.driver.view.activity.BottomActivity
import com.bridabex.driver.view.activity.DocumentActivity
import com.bridabex.driver.view.activity.MainActivity
import io.reactivex.disposables.CompositeDisposable

class ProfileFragment : BaseFragment(), BasePresenter.CommonView {

    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        views = inflater.inflate(R.layout.fragment_profile, container, false)
        // Set before any sign-out tap can pass it to ForgotPasswordPresenter; the base class drops
        // its requests when the view ends.
        compositeDisposable= disposable
        // The flag on BottomActivity is cleared every time this view is built.
        BottomActivity.profileboolean = false
        return views
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // capitalize upper-cases only the first character, so a stored "driver" shows as "Driver".
        requireView().findViewById<TextView>(R.id.text_account_name).text = SharedHelper.getKey(activity,"name").capitalize()

        requireView().findViewById<TextView>(R.id.text_account_phone).text = SharedHelper.getKey(activity,"phone")

        val imageAccount = SharedHelper.getKey(activity,"avatar")

        requireView().findViewById<Toolbar>(R.id.toolbar).setLogo(R.color.colorPrimary)

        requireView().findViewById<TextView>(R.id.txt_toolbar).text = getString(R.string.title_profile)
        // With an empty stored avatar, glideApp is skipped and the image view keeps whatever the
        // layout gives it.
        if(imageAccount != ""){
            glideApp(imageAccount, requireView().findViewById<ImageView>(R.id.image_account))
        }

        requireView().findViewById<LinearLayout>(R.id.layout_edit_account).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // The child manager puts EditProfileFragment inside this fragment's own
                // container_profile. commitAllowingStateLoss lets the commit run even after state
                // is saved, at the risk of the transaction being lost if the state is restored.
                val fragmentManager = childFragmentManager
                fragmentManager.beginTransaction().add(R.id.container_profile,
                    EditProfileFragment()
                ).addToBackStack(null).commitAllowingStateLoss()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.layout_change_password).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Unlike edit profile, this uses the manager that holds this fragment, so
                // ChangePassword is added where that manager finds container_profile. Nothing
                // happens if no manager is attached.
                val fragmentManager = this@ProfileFragment.fragmentManager
                fragmentManager?.beginTransaction()?.add(R.id.container_profile,
                    ChangePassword()
                )?.addToBackStack(null)?.commitAllowingStateLoss()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.layout_edit_docs).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // The extras tell DocumentActivity it was opened to edit and which screen it was
                // opened from.
                val i = Intent(activity, DocumentActivity::class.java)
                i.putExtra("from","edit")
                i.putExtra("loadpage","profilefragment")
                startActivity(i)
            }
        })


        requireView().findViewById<TextView>(R.id.txt_signout).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

                // The reply arrives in onSucess or onFailure. Nothing is cleared locally until a
                // successful reply comes back.
                ForgotPasswordPresenter(activity,compositeDisposable,this@ProfileFragment).Logout("id")
            }
        })
    }


    /**
     * Only a ForgotPasswordModel reply signs out. The order is: toast the server message, finish
     * the activity, null the stored token, clear all preferences, then start MainActivity.
     */
    override fun onSucess(objects: Any, isfrom: String) {
        if(objects is ForgotPasswordModel){
            toast(activity,objects.message)
            activity.finish()
            SharedHelper.putToken(activity, "token",null)
            SharedHelper.clearSharedPreferences(activity)
            switchintent(activity,MainActivity::class.java)
        }
    }

    /**
     * The raw throwable text is shown, and the stored session and the current screen stay as they
     * were.
     */
    override fun onFailure(throwable: Throwable, isfrom: String) {
        toast(activity,throwable.toString())
    }
}
