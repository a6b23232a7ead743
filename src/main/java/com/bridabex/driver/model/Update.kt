/*
 * Holds fourteen non-null Strings for licence, insurance, permit and registration details, plus an
 * id and a driver. Because it is a data class, equality compares every field.
 */
package com.bridabex.driver.model

data class Update(
			val licence : String,
			val licenceNo : String,
			val licenceexp : String,
			val insurance : String,
			val insuranceexp : String,
			val _id : String,
			val driver : String,
			val insuranceexpdate : String,
			val insurancenumber : String,
			val permitexpdate : String,
			val permit : String,
			val registrationnumber : String,
			val registrationexpdate : String,
			val registration : String
)
