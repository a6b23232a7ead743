package com.bridabex.driver.utility.appControl

import android.app.Application
import android.content.Context

import com.bridabex.driver.ApiCentre.ApiClient
import com.bridabex.driver.R

import java.lang.ref.WeakReference

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Application. It keeps a weak reference to its context for code that has none at hand, and
 * builds the one ApiClient on the base URL that the base_url setting gives.
 */
class appController : Application() {

    override fun onCreate() {
        super.onCreate()
        mcontext = WeakReference(applicationContext)
    }

    companion object {
        lateinit var mcontext: WeakReference<Context>

        private val client: ApiClient by lazy {
            Retrofit.Builder()
                .baseUrl(mcontext.get()!!.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiClient::class.java)
        }

        fun retrofitClient(): ApiClient = client
    }
}
