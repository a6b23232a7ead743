/*
 * Holds one order's delivery, customer, address and item details as immutable values; fees,
 * totals, counts and dates stay strings, so arithmetic needs parsing first.
 */
package com.bridabex.driver.model

data class DayAfterTommorow(
    val VoucherCode: String,
    val address: AddressXX,
    val deliveryAgentStatus: String,
    val deliveryDate: String,
    val deliveryFee: String,
    val deliveryStatus: String,
    val deliveryTime: String,
    val description: String,
    val items: List<ItemXX>,
    val itemsCount: String,
    val orderId: String,
    val subTax: String,
    val taxAmount: String,
    val subTotal: String,
    val total: String,
    val userId: String,
    val userName: String
)
