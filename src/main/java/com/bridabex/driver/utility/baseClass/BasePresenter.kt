/*
 * Defines the callback contract that presenters use to report API results, each tagged with an
 * isfrom string, plus an ApiClient taken from appController on first access.
 */
package com.bridabex.driver.utility.baseClass

import com.bridabex.driver.ApiCentre.ApiClient
import com.bridabex.driver.utility.appControl.appController

import java.io.IOException

abstract class BasePresenter{
    interface CommonView{
        fun  onSucess(objects : Any, isfrom : String)
        @Throws(IOException::class)
        fun  onFailure(throwable: Throwable, isfrom : String)
    }
    // Created on first use and reused afterwards
    val client: ApiClient by lazy { appController.retrofitClient() }
}
