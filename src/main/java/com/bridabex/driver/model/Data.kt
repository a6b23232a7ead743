package com.bridabex.driver.model

/**
 * All three day lists use the Today element type; none of them has a default.
 */
data class Data(
    val DayAfterTommorow: List<Today>,
    val Today: List<Today>,
    val Tommorow: List<Today>
)
