/*
 * Wraps a response with a success flag, a message and date strings read from the "Data" key.
 */
package com.bridabex.driver.model

import com.google.gson.annotations.SerializedName

data class DateModel(
    @SerializedName("Data") val data: List<String>,
    val message: String,
    val success: Boolean
)
