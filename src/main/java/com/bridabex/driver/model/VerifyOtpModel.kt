/*
 * Holds only a message and a success flag, compared by value.
 */
package com.bridabex.driver.model

data class VerifyOtpModel(
    val message:String,
    val success:Boolean
)
