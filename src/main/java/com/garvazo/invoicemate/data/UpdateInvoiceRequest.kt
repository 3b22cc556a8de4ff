/*
 * Sends a new invoice status; notes is optional and defaults to null.
 */
package com.garvazo.invoicemate.data

data class UpdateInvoiceRequest(
    val status: String,
    val notes: String? = null,
)
