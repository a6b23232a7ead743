package com.bridabex.driver.model

/**
 * Data holds a single Data object, unlike the list carried by NewOrdersModel.
 */
data class OrdersModel(
    val CompanyAddress: CompanyAddress,
    val Data: Data,
    val Profile: String,
    val message: String,
    val success: Boolean
)
