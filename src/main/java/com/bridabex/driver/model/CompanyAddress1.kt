/*
 * Holds one address as text, paired with its coordinates as a list of doubles.
 */
package com.bridabex.driver.model

data class CompanyAddress1(
    val address: String,
    val coords: List<Double>
)
