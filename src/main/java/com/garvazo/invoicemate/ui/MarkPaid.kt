/*
 * Asks the server to set an invoice's status to paid, then shows either the returned invoice or an
 * error message through Compose state, with a busy flag raised meanwhile.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.runtime.MutableState
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.InvoiceDto
import com.garvazo.invoicemate.data.UpdateInvoiceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun markPaid(
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    current: InvoiceDto,
    invoice: MutableState<InvoiceDto?>,
) {
    busy.value = true
    message.value = null
    try {
        val updated = withContext(Dispatchers.IO) {
            Api.service.updateInvoice(current.id, UpdateInvoiceRequest("paid"))
        }
        invoice.value = updated
    } catch (e: Exception) {
        message.value = errorMessage(e)
    } finally {
        // Cleared in finally so a failed request cannot leave the busy flag stuck on.
        busy.value = false
    }
}
