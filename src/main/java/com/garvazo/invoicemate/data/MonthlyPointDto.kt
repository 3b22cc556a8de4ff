/*
 * Pairs a month label with a total, defaulting to empty and zero.
 */
package com.garvazo.invoicemate.data

data class MonthlyPointDto(val month: String = "", val total: Double = 0.0)
