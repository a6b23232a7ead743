package com.bridabex.driver.model

/**
 * Only deliveryAgentStatus and payment_status are mutable, and they feed equals and hashCode, so
 * don't change them while an instance is a hash key.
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
    var payment_status: String,
    val discount: String,
)
