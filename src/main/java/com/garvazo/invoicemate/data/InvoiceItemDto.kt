/*
 * One invoice line as the API returns it, with every field defaulting to empty or zero.
 */
package com.garvazo.invoicemate.data

data class InvoiceItemDto(
    val id: String = "",
    val description: String = "",
    val hsn_sac: String = "",
    val quantity: Double = 0.0,
    val unit_price: Double = 0.0,
    val gst_rate: Double = 0.0,
    val line_total: Double = 0.0,
)
