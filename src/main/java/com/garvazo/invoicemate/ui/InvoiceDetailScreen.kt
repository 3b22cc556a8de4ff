/*
 * Shows one invoice fetched by id with its customer, dates, line items and tax totals, and offers
 * marking it paid and sharing a PDF. An effect keyed on the id and a refresh counter loads the
 * invoice into a state holder. Until the invoice arrives, the screen shows a spinner or, after a
 * failure, an error card whose retry bumps the counter and reruns the load. The Mark paid and
 * Share PDF handlers run in the remembered scope and receive the busy and message holders; busy,
 * when true, disables both buttons.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.InvoiceDto
import com.garvazo.invoicemate.ui.theme.muted
import com.garvazo.invoicemate.ui.theme.pageBg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun InvoiceDetailScreen(invoiceId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Bumped only by retry; as a key of the effect below, each increment reruns the load.
    var refresh by remember { mutableIntStateOf(0) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Held as MutableState objects rather than delegated vars, so the holders themselves can be
    // passed to markPaid and sharePdf.
    val invoice = remember { mutableStateOf<InvoiceDto?>(null) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(invoiceId, refresh) {
        // Clears an old error first, so a retry falls back to the loading box instead of showing
        // the stale message.
        loadError = null
        try {
            // A failure leaves the previous invoice untouched; on a first load that value is null,
            // so the error card appears.
            invoice.value = withContext(Dispatchers.IO) { loadInvoice(invoiceId) }
        } catch (e: Exception) {
            loadError = errorMessage(e)
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(invoice.value?.number ?: "Invoice", fontWeight = FontWeight.SemiBold) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back") }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = pageBg),
        )
        val inv = invoice.value
        val failed = loadError
        // The error shows only while no invoice is held. Once one is loaded, loadError is ignored
        // and the last invoice stays on screen. The return below then leaves just the top bar
        // above the spinner or card.
        if (inv == null) {
            if (failed != null) ErrorCard(failed) { refresh++ } else LoadingBox("Loading invoice…")
            return@Column
        }
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Line(inv.number, statusLabel(inv.status), bold = true)
                    Text(inv.customer.name, fontWeight = FontWeight.SemiBold)
                    if (inv.customer.gstin.isNotBlank()) Text("GSTIN ${inv.customer.gstin}", color = muted)
                    if (inv.customer.address.isNotBlank()) Text(inv.customer.address, color = muted)
                    Line("Issued", dateLabel(inv.issue_date))
                    Line("Due", dateLabel(inv.due_date))
                    // paid_at is optional, and only its first ten characters reach dateLabel.
                    if (inv.paid_at != null) Line("Paid", dateLabel(inv.paid_at.take(10)))
                }
            }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (item in inv.items) {
                        // Shows the server's line_total; the screen does no arithmetic of its own
                        // on items or taxes.
                        Line(item.description, item.line_total.inr2(), bold = true)
                        Text(
                            "HSN/SAC ${item.hsn_sac.ifBlank { "—" }} · ${item.quantity} x ${item.unit_price.inr2()} · GST ${item.gst_rate}%",
                            color = muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    HorizontalDivider()
                    Line("Subtotal", inv.subtotal.inr2())
                    // Each tax line is hidden when it is exactly zero, so only the taxes the
                    // server returned as non-zero appear.
                    if (inv.cgst != 0.0) Line("CGST", inv.cgst.inr2())
                    if (inv.sgst != 0.0) Line("SGST", inv.sgst.inr2())
                    if (inv.igst != 0.0) Line("IGST", inv.igst.inr2())
                    Line("Total", inv.total.inr2(), bold = true)
                }
            }
            if (inv.notes.isNotBlank()) Text(inv.notes, color = muted)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Mark paid disappears once the status is paid, while Share PDF stays for every
                // status.
                if (inv.status != "paid") {
                    // markPaid gets the invoice holder as well as the current inv snapshot, along
                    // with busy and message.
                    Button(enabled = !busy.value, onClick = { scope.launch { markPaid(busy, message, inv, invoice) } }) {
                        Text("Mark paid")
                    }
                }
                OutlinedButton(enabled = !busy.value, onClick = { scope.launch { sharePdf(context, inv, busy, message) } }) {
                    Text("Share PDF")
                }
            }
            // Message set by the action handlers, always shown in the error colour whatever its
            // text.
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
private fun Line(label: String, value: String, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontWeight = if (bold) FontWeight.SemiBold else null)
        Text(value, fontWeight = if (bold) FontWeight.SemiBold else null)
    }
}
