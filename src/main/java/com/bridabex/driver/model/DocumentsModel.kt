/*
 * Bundles an update list, message, document string and success flag immutably.
 */
package com.bridabex.driver.model

data class DocumentsModel(
    val update: List<Update>,
    val message: String,
    val document: String,
    val success: Boolean
)
