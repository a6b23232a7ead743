/*
 * Holds one delivery order: its address, item list, amounts and status values, with every count,
 * fee and amount kept as a string.
 */
package com.bridabex.driver.model

/**
 * As a data class, equality and copy compare every field listed here.
 */
data class Tommorow(
    val VoucherCode: String,
    val address: AddressX,
    val deliveryAgentStatus: String,
    val deliveryDate: String,
    val deliveryFee: String,
    val deliveryStatus: String,
    val deliveryTime: String,
    val description: String,
    val items: List<ItemX>,
    val itemsCount: String,
    val orderId: String,
    val orderKey: String,
    val subTax: String,
    val taxAmount: String,
    val subTotal: String,
    val total: String,
    val userId: String,
    val userName: String
)
