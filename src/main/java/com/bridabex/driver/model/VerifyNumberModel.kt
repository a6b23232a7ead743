/*
 * Holds a code string, a message and a success flag, compared by value.
 */
package com.bridabex.driver.model

data class VerifyNumberModel (
    val code:String,
    val message:String,
    val success:Boolean

)
