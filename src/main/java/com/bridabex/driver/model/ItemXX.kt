/*
 * Holds one order line; prices, tax, totals and quantity are all kept as strings, with no
 * conversion here.
 */
package com.bridabex.driver.model

data class ItemXX(
    val _id: String,
    val categoryId: String,
    val categoryName: String,
    val price: String,
    val productId: String,
    val productName: String,
    val quantity: String,
    val tax: String,
    val totalPrice: String,
    val totalWithTax: String
)
