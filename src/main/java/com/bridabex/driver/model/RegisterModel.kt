package com.bridabex.driver.model

/**
 * Data is a list of Dataa, while token and fileurl sit beside it.
 */
data class RegisterModel(
    val Data: List<Dataa>,
    val fileurl: String,
    val message: String,
    val success: Boolean,
    val token: String
)
