package com.garvazo.invoicemate.ui

import androidx.compose.runtime.MutableState
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.CreateInvoiceRequest
import com.garvazo.invoicemate.data.InvoiceDto
import com.garvazo.invoicemate.data.InvoiceItemRequest

/** Creates the invoice as a draft; unparsable item numbers fall back to qty 1, rate 0 and 18% GST. */
internal suspend fun sendInvoiceDraft(
    clean: List<ItemDraft>,
    customerId: MutableState<String>,
    issueDate: MutableState<String>,
    dueDate: MutableState<String>,
    notes: MutableState<String>,
): InvoiceDto = Api.service.createInvoice(
    CreateInvoiceRequest(
        customerId = customerId.value,
        issueDate = issueDate.value,
        dueDate =
            dueDate
                .value
                .ifBlank { null },
        status = "draft",
        notes = notes.value,
        items =
            clean.map { d ->
                InvoiceItemRequest(
                    description = d.description,
                    hsn_sac = d.hsn,
                    quantity = d.qty.toDoubleOrNull() ?: 1.0,
                    unit_price = d.rate.toDoubleOrNull() ?: 0.0,
                    gst_rate = d.gst.toDoubleOrNull() ?: 18.0,
                )
            },
    ),
)
