package com.bridabex.driver.model

/**
 * Data is a non-null list of strings that may still be empty.
 */
data class DateModel(
    val Data: List<String>,
    val message: String,
    val success: Boolean
)
