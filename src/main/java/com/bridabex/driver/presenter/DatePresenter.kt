/*
 * Sends a driver's date, online-status and request-handling calls to the server and reports each
 * result to the shared CommonView. Every method reads the stored "token" value through
 * SharedHelper, issues one call on client, runs it on the io scheduler and delivers the outcome on
 * the Android main thread. Successes are told apart by a fixed tag per method ("Date",
 * "changestatus", "RequestAccepted", "RequestDeclined", "Updatestatus"), while every failure
 * arrives with the tag "Error". Each subscription is added to the caller's CompositeDisposable, so
 * clearing it cancels pending calls and stops late callbacks to the view.
 */
package com.bridabex.driver.presenter

import android.content.Context
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The context is used here only to read the token, and the view must stay usable until the
 * disposable is cleared, since callbacks reach it on the main thread.
 */
class DatePresenter(var context: Context, var disposable: CompositeDisposable, var commomView: CommonView) : BasePresenter() {


    fun getDates(languageid: String) {
        disposable.add(client.getDate(languageid, SharedHelper.getToken(context,"token"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "Date")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }

    /**
     * The status Int is passed to checkonlinestatus unchanged, so this class gives no meaning to
     * its values.
     */
    fun changestatus(languageid: String,status:Int) {
        disposable.add(client.checkonlinestatus(languageid, SharedHelper.getToken(context,"token"),status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "changestatus")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }

    /**
     * AcceptRequest and DeclineRequest send the same three arguments; only the client method and
     * the success tag differ.
     */
    fun AcceptRequest(languageid: String,requestId: String) {
        disposable.add(client.AcceptNewRequest(languageid, SharedHelper.getToken(context,"token"),requestId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "RequestAccepted")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }

    fun DeclineRequest(languageid: String,requestId: String) {
        disposable.add(client.DeclineRequest(languageid, SharedHelper.getToken(context,"token"),requestId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "RequestDeclined")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }

    /**
     * Unlike changestatus, the status here is a String and is forwarded as given after the request
     * id.
     */
    fun udpateorderstatus(languageid: String,requestId: String, status: String) {
        disposable.add(client.Updatestatus(languageid,SharedHelper.getToken(context,"token"),requestId,status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "Updatestatus")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }


}
