/*
 * Dashboard figures; the defaults let absent keys decode as zeros or empty lists.
 */
package com.garvazo.invoicemate.data

data class DashboardDto(
    val total_revenue: Double = 0.0,
    val outstanding: Double = 0.0,
    val invoice_count: Int = 0,
    val customer_count: Int = 0,
    val monthly: List<MonthlyPointDto> = emptyList(),
    val recent: List<InvoiceSummaryDto> = emptyList(),
)
