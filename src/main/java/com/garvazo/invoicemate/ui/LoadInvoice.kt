/*
 * Fetches one invoice by its id through the shared API service.
 */
package com.garvazo.invoicemate.ui

import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.InvoiceDto

suspend fun loadInvoice(invoiceId: String): InvoiceDto = Api.service.invoice(invoiceId)
