package com.bridabex.driver.utility

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable

/**
 * Asks for a set of permissions and reports once for the whole set: all granted, some refused, or
 * some refused for good (the system will not ask again).
 */
class PermissionUtility(val compositeDisposable: CompositeDisposable, val rxPermissions: RxPermissions) {

    interface onPermissionListener {
        fun requestedPermissionSuccess()
        fun requestedPermissionDenied(permissionArray: Array<String>)
        fun requestedPermissionPermanentlyDented()
    }

    fun getPermission(permissions: Array<String>, listener: onPermissionListener) {
        compositeDisposable.add(rxPermissions.requestEach(*permissions).toList().subscribe { results ->
            val refused = results.filter { !it.granted }
            when {
                refused.isEmpty() -> listener.requestedPermissionSuccess()
                refused.any { !it.shouldShowRequestPermissionRationale } -> listener.requestedPermissionPermanentlyDented()
                else -> listener.requestedPermissionDenied(refused.map { it.name }.toTypedArray())
            }
        })
    }
}
