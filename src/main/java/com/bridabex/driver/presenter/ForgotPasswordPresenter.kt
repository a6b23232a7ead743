/*
 * Handles password recovery, password changes, logout and location updates for the driver and
 * reports each result to the CommonView under a per-method tag. ForgotPassword and UpdatePAssword
 * call client without the stored token or a language id, so they do not depend on SharedHelper at
 * all. ChangePassword, Logout and UpdateLocation read the "token" value through SharedHelper
 * before the call. Each call runs on the io scheduler, its result is delivered on the main thread,
 * and its subscription joins the caller's CompositeDisposable; every failure uses the tag "Error".
 */
package com.bridabex.driver.presenter

import android.content.Context
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ForgotPasswordPresenter
    (var context: Context, var disposable: CompositeDisposable, var commomView: CommonView) :
    BasePresenter() {

    fun ForgotPassword(email:String) {
        disposable.add(
            client.ForgotPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commomView.onSucess(it, "ForgotPassword")
                }, {
                    commomView.onFailure(it, "Error")
                })
        )
    }

    // The map is sent unchanged, and the success tag is "UpdatePassword" rather than the method's
    // own spelling.
    fun UpdatePAssword(newpass: HashMap<String, String>) {
        disposable.add(
            client.UpdatePassword(newpass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commomView.onSucess(it, "UpdatePassword")
                }, {
                    commomView.onFailure(it, "Error")
                })
        )
    }

    fun ChangePassword(languageid: String,newpass: HashMap<String, String>) {
        disposable.add(
            client
                .ChangePassword(languageid,SharedHelper.getToken(context,"token"),newpass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commomView.onSucess(it, "ChangePassword")
                }, {
                    commomView.onFailure(it, "Error")
                })
        )
    }

    // The token is read when Logout is called, so it must run before any stored token is cleared,
    // or the request carries whatever getToken then returns.
    fun Logout(languageid:String) {
        disposable.add(
            client.Logout(languageid,SharedHelper.getToken(context, "token"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commomView.onSucess(it, "Logout")
                }, {
                    commomView.onFailure(it, "Error")
                })
        )
    }

    // Parameters arrive as map then language id but are passed to LocationUpdate as language id,
    // token, map; success is tagged "LocationUpdated".
    fun UpdateLocation(mapdatas: HashMap<String, String>, langugaeid: String) {
        disposable.add(client.LocationUpdate(langugaeid, SharedHelper.getToken(context,"token"),mapdatas)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "LocationUpdated")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }



}
