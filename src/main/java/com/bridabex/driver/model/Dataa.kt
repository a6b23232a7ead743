/*
 * Holds one user record of eighteen non-null String fields covering driver and vehicle documents.
 */
package com.bridabex.driver.model

/**
 * Expiry dates and numbers are plain text, so callers must parse them before comparing; the data
 * class equality covers all eighteen fields.
 */
data class Dataa(
    val document: String,
    val dvrInsurance: String,
    val dvrInsuranceExpDate: String,
    val dvrLicence: String,
    val dvrLicenceExpDate: String,
    val dvrLicenceNo: String,
    val email: String,
    val name: String,
    val phone: String,
    val userId: String,
    val vehInsurance: String,
    val vehInsuranceExpDate: String,
    val vehInsuranceNo: String,
    val vehPermit: String,
    val vehPermitExpDate: String,
    val veregistration: String,
    val veregistrationExpDate: String,
    val veregistrationNo: String
)
