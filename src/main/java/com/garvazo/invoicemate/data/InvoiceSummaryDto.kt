/*
 * Holds one invoice summary; id and number must be given, and the other fields have defaults.
 */
package com.garvazo.invoicemate.data

data class InvoiceSummaryDto(
    val id: String,
    val number: String,
    val customer_id: String = "",
    val customer_name: String = "",
    val issue_date: String = "",
    val due_date: String? = null,
    val status: String = "draft",
    val total: Double = 0.0,
)
