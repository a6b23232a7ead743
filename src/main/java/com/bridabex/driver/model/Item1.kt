/*
 * Holds one product entry whose numeric values are all Strings, so arithmetic needs parsing first.
 */
package com.bridabex.driver.model

/**
 * Generated equals and copy cover all ten fields.
 */
data class Item1(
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
