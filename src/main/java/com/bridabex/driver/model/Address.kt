package com.bridabex.driver.model

/**
 * Coords holds Doubles here; AddressX and AddressXX hold strings instead.
 */
data class Address(
    val Coords: List<Double>,
    val address: String,
    val lable: String
)
