/*
 * Company address text paired with its coordinates as a list of strings.
 */
package com.bridabex.driver.model

data class CompanyAddress(
    val address: String,
    val coords: List<String>
)
