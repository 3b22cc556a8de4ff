/*
 * Downloads an invoice's PDF, saves it in the app cache under the invoice number and opens a share
 * chooser for it, raising a busy flag meanwhile and turning any exception into a message.
 */
package com.garvazo.invoicemate.ui

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.InvoiceDto
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sharePdf(
    context: Context,
    current: InvoiceDto,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    busy.value = true
    message.value = null
    try {
        val response = withContext(Dispatchers.IO) { Api.service.invoicePdf(current.id) }
        // Sharing the same invoice number again overwrites the earlier cached file.
        val file = File(context.cacheDir, "${current.number}.pdf")
        withContext(Dispatchers.IO) { file.writeBytes(response.bytes()) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI without needing its own file permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Share ${current.number}"))
    } catch (e: Exception) {
        message.value = errorMessage(e)
    } finally {
        busy.value = false
    }
}
