/*
 * Carries one invoice as the get, create and update invoice calls return it, with its customer,
 * line items, tax amounts and total; most fields have defaults.
 */
package com.garvazo.invoicemate.data

data class InvoiceDto(
    val id: String,
    val number: String,
    val status: String,
    val issue_date: String,
    val due_date: String? = null,
    val notes: String = "",
    val subtotal: Double = 0.0,
    val cgst: Double = 0.0,
    val sgst: Double = 0.0,
    val igst: Double = 0.0,
    val total: Double = 0.0,
    val customer: CustomerDto,
    val items: List<InvoiceItemDto> = emptyList(),
    val created_at: String = "",
    val paid_at: String? = null,
)
