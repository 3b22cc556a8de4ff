/*
 * Invoice-creation body; the Json annotations send the camelCase fields under snake_case keys, and
 * dueDate may be null.
 */
package com.garvazo.invoicemate.data

import com.squareup.moshi.Json

data class CreateInvoiceRequest(
    @Json(name = "customer_id") val customerId: String,
    @Json(name = "issue_date") val issueDate: String,
    @Json(name = "due_date") val dueDate: String?,
    val status: String,
    val notes: String,
    val items: List<InvoiceItemRequest>,
)
