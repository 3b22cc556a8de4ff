package com.garvazo.invoicemate.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvazo.invoicemate.data.InvoiceSummaryDto

@Composable
internal fun LazyItemScope.DashboardInvoiceItem(
    items: List<InvoiceSummaryDto>,
    onOpenInvoice: (InvoiceSummaryDto) -> Unit,
    index: Int,
) {
    // index must lie within items; an out-of-range index throws IndexOutOfBoundsException instead
    // of rendering an empty row.
    val dto = items[index]
    // Keeps the row's click callback stable until the callback or the invoice changes.
    val openInvoice =
        remember(onOpenInvoice, dto) {
            { onOpenInvoice(dto) }
        }
    InvoiceRowCard(dto, openInvoice)
}
