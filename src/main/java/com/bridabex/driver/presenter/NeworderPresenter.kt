/*
 * Fetches one new order by id and the driver's order history, reporting results to the CommonView
 * under the tags "NewOrders" and "History". Both calls carry the language id and the stored token,
 * run on the io scheduler, deliver on the main thread and register with the caller's
 * CompositeDisposable. Failures from either call use the tag "Error".
 */
package com.bridabex.driver.presenter

import android.content.Context
import com.bridabex.driver.utility.baseClass.BasePresenter
import com.bridabex.driver.utility.baseClass.SharedHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NeworderPresenter(var context: Context, var disposable: CompositeDisposable, var commomView: CommonView) : BasePresenter()
{

    fun NewOrders(lngid:String,orderId:String) {
        disposable.add(client.NewOrders(lngid, SharedHelper.getToken(context,"token"),orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "NewOrders")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }

    /**
     * History sends no order id, only the language id and the token.
     */
    fun History(lngid:String) {
        disposable.add(client.OrdersHistory(lngid, SharedHelper.getToken(context,"token"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                commomView.onSucess(it, "History")
            }, {
                commomView.onFailure(it, "Error")
            })

        )
    }

}
