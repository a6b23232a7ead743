package com.bridabex.driver.model

/**
 * Only deliveryAgentStatus is mutable, and it feeds equals and hashCode, so don't change it while
 * an instance is a hash key.
 */
data class Today(
    val VoucherCode: String,
    val address: Address,
    var deliveryAgentStatus: String,
    val deliveryDate: String,
    val deliveryFee: String,
    val deliveryStatus: String,
    val deliveryTime: String,
    val description: String,
    val items: List<Item>,
    val itemsCount: String,
    val orderId: String,
    val orderKey: String,
    val subTax: String,
    val taxAmount: String,
    val subTotal: String,
    val total: String,
    val userId: String,
    val userName: String,
    val deliveryAgentName: String,
    val userPhone: String,
    val paymentMode: String,
    val payment_status: String,
    val discount: String,
)
