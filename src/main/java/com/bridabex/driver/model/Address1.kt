/*
 * Labelled address whose numeric coordinates come from a property named Coords, matching the JSON
 * key.
 */
package com.bridabex.driver.model

data class Address1(
    val Coords: List<Double>,
    val address: String,
    val lable: String
)
