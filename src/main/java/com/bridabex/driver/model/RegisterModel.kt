/*
 * Gson-mapped payload binding the "Data" key to a list, alongside token, fileurl, message and
 * success.
 */
package com.bridabex.driver.model

import com.google.gson.annotations.SerializedName

data class RegisterModel(
    @SerializedName("Data") val data: List<Dataa>,
    val fileurl: String,
    val message: String,
    val success: Boolean,
    val token: String
)
