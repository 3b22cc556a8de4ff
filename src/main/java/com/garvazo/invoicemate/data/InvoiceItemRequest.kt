/*
 * A line item sent to the API, with all five fields required.
 */
package com.garvazo.invoicemate.data

data class InvoiceItemRequest(
    val description: String,
    val hsn_sac: String,
    val quantity: Double,
    val unit_price: Double,
    val gst_rate: Double,
)
