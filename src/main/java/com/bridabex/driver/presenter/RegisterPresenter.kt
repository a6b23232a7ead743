/*
 * Runs the driver account calls (signup, login, profile edit, detail and document fetches, phone
 * number and OTP checks) as Rx requests on the IO scheduler, delivered on the Android main thread.
 * Each subscription joins the shared CompositeDisposable, so disposing it cancels any pending
 * request. Each outcome goes to commomView: onSucess with a tag the view uses to tell the calls
 * apart, or onFailure tagged "Error". Signup, login and the two verification calls send no token,
 * while the others read the one saved under "token".
 */
package com.bridabex.driver.presenter

import android.content.Context

import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

public class RegisterPresenter(
    var context: Context,
    var disposable: CompositeDisposable,
    var commomView: CommonView
) : BasePresenter() {

    /**
     * The map goes to client.SignupDriver unchanged, and success is tagged in lowercase
     * "register", so a view matching tags must compare the exact string.
     */
    fun Register(map: HashMap<String, String>) {

        disposable.add(client.SignupDriver(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->

                commomView.onSucess(model, "register")

            }, { err ->
                commomView.onFailure(err, "Error")
            })
        )

    }

    /**
     * Like Register, no token is sent here, and success is tagged "login".
     */
    fun Login(map: HashMap<String, String>) {

        disposable.add(client.DriverLogin(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->

                commomView.onSucess(model, "login")

            }, { err ->
                commomView.onFailure(err, "Error")
            })
        )

    }

    /**
     * The photo part may be null and is passed through as is, while text fields travel in map as
     * RequestBody values. The success tag is the response's own message rather than a fixed
     * string, so the view cannot match this call by a constant tag.
     */
    fun EditProfile(
        languageid: String,
        multipartBody: MultipartBody.Part?,
        map: HashMap<String, RequestBody>
    ) {
        disposable.add(
            client.ProfileEdit(languageid, SharedHelper.getToken(context, "token"), map, multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->

                    commomView.onSucess(model, model.message)


                }, { err ->
                    commomView.onFailure(err, "Error")
                })
        )
    }

    /**
     * Reports the fetched details under the fixed tag "Driverdetails".
     */
    fun Driverdetails(languageid: String) {
        disposable.add(
            client.DriverDetails(languageid, SharedHelper.getToken(context, "token"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    commomView.onSucess(model, "Driverdetails")

                }, { err ->
                    commomView.onFailure(err, "Error")
                })
        )
    }

    fun getdocuments(languageid: String) {
        disposable.add(
            client.getdocs(languageid, SharedHelper.getToken(context, "token"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // it here is the response model, tagged "Documents" for the view.
                        commomView.onSucess(it, "Documents")
                    },
                    {
                        commomView.onFailure(it, "Error")
                    }
                )
        )
    }

    /**
     * The success tag is model.message, so the view receives whatever text the response carries
     * instead of a fixed name for this call.
     */
    fun VerifyNumber(map: HashMap<String, String>) {
        disposable.add(client.verifyNumber(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->

                commomView.onSucess(model, model.message)

            }, { err ->
                commomView.onFailure(err, "Error")
            })
        )
    }

    /**
     * As with VerifyNumber, no token is sent and the tag comes from model.message, so the two
     * verification steps can only be told apart by the text the server returns.
     */
    fun VerifyOtp(map: HashMap<String, String>) {

        disposable.add(client.verifyOtp(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->

                commomView.onSucess(model, model.message)

            }, { err ->
                commomView.onFailure(err, "Error")
            })
        )
    }
}
