/*
 * Holds one product entry; price, quantity, tax and totals arrive as Strings, not numbers.
 */
package com.bridabex.driver.model

/**
 * Two instances are equal only when all ten fields match.
 */
data class ItemX(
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
