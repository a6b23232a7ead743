/*
 * Labelled address whose coordinates are kept as strings, not numbers.
 */
package com.bridabex.driver.model

data class AddressX(
    val Coords: List<String>,
    val address: String,
    val lable: String
)
