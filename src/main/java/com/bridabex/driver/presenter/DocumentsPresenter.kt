/*
 * Uploads or edits a driver's documents as multipart requests and reports the outcome to the
 * CommonView. Both methods pass the language id, the stored token, a map of named text parts and
 * one optional file part to client. Each subscribes on the io scheduler, observes on the main
 * thread and adds the subscription to the shared CompositeDisposable. Success tags are
 * "Documentsupload" and "DocumentEdit", and failures use "Error".
 */
package com.bridabex.driver.presenter

import android.content.Context
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody

class DocumentsPresenter(var context: Context, var disposable: CompositeDisposable, var commomView: CommonView) : BasePresenter() {

    /**
     * multipartBody is nullable and is passed through unchanged, after the map, in the order the
     * client call takes.
     */
    fun Documentsupload(languageid: String,multipartBody: MultipartBody.Part?,map: HashMap<String,RequestBody>){
        disposable.add(
            client.Uploaddocs(languageid,SharedHelper.getToken(context,"token"),map,multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commomView.onSucess(it, "Documentsupload")
                }, {
                    commomView.onFailure(it, "Error")
                })
        )
    }

    fun DocumentsEdit(languageid: String,multipartBody: MultipartBody.Part?,map: HashMap<String,RequestBody>){
        disposable.add(
            client.Editdocs(languageid,SharedHelper.getToken(context,"token"),map,multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commomView.onSucess(it, "DocumentEdit")
                }, {
                    commomView.onFailure(it, "Error")
                })
        )
    }

}
