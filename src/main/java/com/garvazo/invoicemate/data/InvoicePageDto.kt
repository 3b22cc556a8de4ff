/*
 * One page of invoice summaries, with the overall count and the paging position.
 */
package com.garvazo.invoicemate.data

data class InvoicePageDto(
    val items: List<InvoiceSummaryDto> = emptyList(),
    val total: Int = 0,
    val limit: Int = 20,
    val offset: Int = 0,
)
