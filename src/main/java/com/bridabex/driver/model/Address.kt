/*
 * Gson model for a labelled address, with numeric coordinates read from JSON key "Coords".
 */
package com.bridabex.driver.model

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("Coords") val coords: List<Double>,
    val address: String,
    val lable: String
)
