/*
 * Holds one delivery order as Gson reads it from JSON: the customer, address, line items, status,
 * timing and money fields, all but address and items kept as plain strings.
 */
package com.bridabex.driver.model

import com.google.gson.annotations.SerializedName

data class Datas(
    val VoucherCode: String,
    val deliveryAgentStatus: String,
    val deliveryStatus: String,
    val address: Address1,
    val deliveryDate: String,
    val deliveryFee: String,
    val paymentMode: String,
    val deliveryTime: String,
    val description: String,
    val items: List<Item1>,
    val itemsCount: String,
    val orderId: String,
    val orderKey: String,
    val subTax: String,
    val taxAmount: String,
    val subTotal:String,
    val total: String,
    val userId: String,
    val userPhone: String,
    val userName: String,
    @SerializedName("UserProfile") val userProfile: String,
    val rating: String,
    val distance: String,
    val discount: String
)
