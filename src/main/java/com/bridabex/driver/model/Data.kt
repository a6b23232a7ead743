/*
 * Groups entries of type Today into three day buckets read from JSON.
 */
package com.bridabex.driver.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the keys exactly as written in each SerializedName, so changing that spelling stops
 * the matching list from being filled.
 */
data class Data(
    @SerializedName("DayAfterTommorow") val dayAfterTommorow: List<Today>,
    @SerializedName("Today") val today: List<Today>,
    @SerializedName("Tommorow") val tommorow: List<Today>
)
