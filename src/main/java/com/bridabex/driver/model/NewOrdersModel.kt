package com.bridabex.driver.model

/**
 * Data here is a list of Datas, and the address uses CompanyAddress1, not CompanyAddress.
 */
data class NewOrdersModel(
    val CompanyAddress: CompanyAddress1,
    val Data: List<Datas>,
    val Profile: String,
    val message: String,
    val success: Boolean
)
