/*
 * Fetches the driver's orders and submits order ratings as Rx requests that run on the IO
 * scheduler and report back on the Android main thread. Each call reads the token saved under
 * "token" when it is made. Each subscription joins the shared CompositeDisposable, so disposing it
 * cancels pending calls, and results reach commomView with a tag naming the call.
 */
package com.bridabex.driver.presenter

import android.content.Context

import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class OrdersPresenter(var context: Context, var disposable: CompositeDisposable, var commomView: CommonView) :BasePresenter() {

    fun Orders(lngid:String){

        disposable.add(client.Orders(lngid,SharedHelper.getToken(context,"token"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model->
                commomView.onSucess(model,"Orders")
            },{ err->
                commomView.onFailure(err,"Error")
            })
        )
    }

    /**
     * datas is forwarded unchanged to client.Reviews; success is tagged "Rated", and errors from
     * both methods share the one "Error" tag.
     */
    fun Rate(lngid:String,datas: HashMap<String, String>){
        disposable.add(client.Reviews(lngid,SharedHelper.getToken(context,"token"),datas)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model->
                commomView.onSucess(model,"Rated")
            },{ err->
                commomView.onFailure(err,"Error")
            })
        )
    }

}
