/*
 * Labelled address text with its coordinates kept as a list of strings.
 */
package com.bridabex.driver.model

data class AddressXX(
    val Coords: List<String>,
    val address: String,
    val lable: String
)
