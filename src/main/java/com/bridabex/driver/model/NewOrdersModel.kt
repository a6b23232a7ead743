/*
 * Gson-mapped payload whose "CompanyAddress" and "Data" keys bind through annotations, with Data
 * as a list; other keys match property names.
 */
package com.bridabex.driver.model

import com.google.gson.annotations.SerializedName

data class NewOrdersModel(
    @SerializedName("CompanyAddress") val companyAddress: CompanyAddress1,
    @SerializedName("Data") val data: List<Datas>,
    val Profile: String,
    val message: String,
    val success: Boolean
)
