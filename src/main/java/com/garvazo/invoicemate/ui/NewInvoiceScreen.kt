/*
 * Form for a new invoice: pick a customer, set issue and due dates, fill item rows and notes, then
 * save. The customer list loads once on entry. The header card gets the list along with the
 * customer, id and date holders. Each item row edits its own ItemDraft by replacing it in a
 * snapshot list. Saving drops rows with a blank description and sends the rest through
 * sendInvoiceDraft on the IO dispatcher. It then hands the new invoice id to onInvoiceSaved, or
 * shows the error and re-enables the button.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.CustomerDto
import com.garvazo.invoicemate.ui.theme.pageBg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The strings that one item row of the form holds. */
data class ItemDraft(
    val description: String = "",
    val hsn: String = "",
    val qty: String = "1",
    val rate: String = "",
    val gst: String = "18",
)

@Composable
fun NewInvoiceScreen(onBack: () -> Unit, onInvoiceSaved: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    /**
     * These are MutableState objects rather than delegated vars, so the holders themselves can be
     * passed to NewInvoiceCardContent and sendInvoiceDraft.
     */
    val customers = remember { mutableStateOf(emptyList<CustomerDto>()) }
    val expanded = remember { mutableStateOf(false) }
    /**
     * Empty until a customer is picked.
     */
    val customerId = remember { mutableStateOf("") }
    val issueDate = remember { mutableStateOf(todayIso()) }
    val dueDate = remember { mutableStateOf(dueIso()) }
    val notes = remember { mutableStateOf("") }
    /**
     * Starts with one blank row whose defaults are quantity 1 and GST 18.
     */
    val items = remember { mutableStateListOf(ItemDraft()) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    /**
     * Keyed on Unit, so customers load once per entry into the screen; a failure only sets error
     * and leaves the list empty.
     */
    LaunchedEffect(Unit) {
        try {
            customers.value = withContext(Dispatchers.IO) { loadCustomers() }
        } catch (e: Exception) {
            error = errorMessage(e)
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("New invoice", fontWeight = FontWeight.SemiBold) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back") }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = pageBg),
        )
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Card {
                NewInvoiceCardContent(
                    customers = customers,
                    expanded = expanded,
                    customer = customers.value.find { it.id == customerId.value } ?: CustomerDto(),
                    customerId = customerId,
                    issueDate = issueDate,
                    dueDate = dueDate,
                )
            }
            items.forEachIndexed { i, d ->
                Card {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each field writes a copy of d back at index i. Replacing the element,
                        // rather than mutating it, is the change the snapshot list observes, so
                        // the row recomposes with the new text.
                        ItemField("Description", d.description, Modifier.fillMaxWidth()) { items[i] = d.copy(description = it) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            ItemField("HSN/SAC", d.hsn, Modifier.weight(1f)) { items[i] = d.copy(hsn = it) }
                            ItemField("Qty", d.qty, Modifier.weight(1f)) { items[i] = d.copy(qty = it) }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            ItemField("Rate", d.rate, Modifier.weight(1f)) { items[i] = d.copy(rate = it) }
                            ItemField("GST %", d.gst, Modifier.weight(1f)) { items[i] = d.copy(gst = it) }
                        }
                    }
                }
            }
            // Rows are only appended here, and blank ones are dropped at save.
            TextButton(onClick = { items.add(ItemDraft()) }) { Text("Add item") }
            ItemField("Notes", notes.value, Modifier.fillMaxWidth()) { notes.value = it }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The return guard stops a second tap that lands before recomposition has disabled the
            // button. The filtered list is taken at tap time, before launch; with rows described
            // as Paint and blank, only the Paint row is sent.
            Button(
                enabled = !saving,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    if (saving) return@Button
                    val clean = items.filter { it.description.isNotBlank() }
                    saving = true
                    error = null
                    scope.launch {
                        try {
                            // The holders are passed rather than their values, and the call runs
                            // on the IO dispatcher.
                            val saved = withContext(Dispatchers.IO) {
                                sendInvoiceDraft(clean, customerId, issueDate, dueDate, notes)
                            }
                            // On success saving stays true, so the button stays disabled while
                            // onInvoiceSaved takes over with the new id.
                            onInvoiceSaved(saved.id)
                        } catch (e: Exception) {
                            // Only the failure path clears saving, which lets the user correct the
                            // form and try again.
                            error = errorMessage(e)
                            saving = false
                        }
                    }
                },
            ) { SaveLabel(saving) }
        }
    }
}

@Composable
private fun ItemField(label: String, value: String, modifier: Modifier, onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, modifier, label = { Text(label) }, singleLine = true)
