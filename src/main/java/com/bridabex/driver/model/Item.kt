/*
 * Holds one product entry, with every price, quantity and tax amount kept as a String.
 */
package com.bridabex.driver.model

/**
 * Equality and hashing compare all ten fields.
 */
data class Item(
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
