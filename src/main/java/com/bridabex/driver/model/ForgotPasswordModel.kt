/*
 * Pairs a returned OTP string with a message and success flag.
 */
package com.bridabex.driver.model

data class ForgotPasswordModel(
    val OTP: String,
    val message: String,
    val success: Boolean
)
