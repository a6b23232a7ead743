/*
 * Gson-mapped payload like NewOrdersModel, but "Data" binds to one object, not a list.
 */
package com.bridabex.driver.model

import com.google.gson.annotations.SerializedName

data class OrdersModel(
    val CompanyAddress: CompanyAddress,
    @SerializedName("Data") val data: Data,
    val Profile: String,
    val message: String,
    val success: Boolean
)
