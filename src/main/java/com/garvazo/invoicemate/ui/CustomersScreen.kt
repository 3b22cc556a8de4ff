/*
 * Shows the customer list and an add-customer dialog. The list's load state moves through UiState
 * Loading, Failure and Ready, and each load runs loadCustomers on the IO dispatcher. An integer
 * refresh counter keys the loading effect, so the toolbar refresh button, the error card's retry
 * and a successful save all reload by incrementing it. The dialog keeps its own field state, saves
 * on IO, and reports success through onSaved, which closes the dialog and bumps the counter.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.CustomerDto
import com.garvazo.invoicemate.ui.theme.pageBg
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun CustomersScreen() {
    val scope = rememberCoroutineScope()
    // Only changes to this value matter, never the number itself: going from 0 to 1 restarts the
    // loading effect below.
    var refresh by remember { mutableIntStateOf(0) }
    var state by remember { mutableStateOf<UiState<List<CustomerDto>>>(UiState.Loading) }
    var showAdd by remember { mutableStateOf(false) }

    // When refresh changes, Compose cancels the running block and starts it again, so a newer
    // refresh supersedes an older load still in flight.
    LaunchedEffect(refresh) {
        state = UiState.Loading
        // CancellationException is rethrown so a load cut short by a newer refresh, or by leaving
        // composition, is not shown as an error; any other exception becomes a Failure carrying
        // the text from errorMessage.
        state = try { UiState.Ready(withContext(Dispatchers.IO) { loadCustomers() }) }
        catch (e: CancellationException) { throw e }
        catch (e: Exception) { UiState.Failure(errorMessage(e)) }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { CustomersTitle() },
            actions = {
                IconButton(onClick = { showAdd = true }) { AddIcon() }
                IconButton(onClick = { refresh++ }) { RefreshIcon() }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = pageBg),
        )
        // Copying the delegated state into a local val is what lets the is-checks smart-cast s to
        // reach message and data.
        when (val s = state) {
            UiState.Loading -> LoadingBox("Loading customers…")
            is UiState.Failure -> ErrorCard(s.message) { refresh++ }
            is UiState.Ready -> {
                val items = s.data
                if (items.isEmpty()) {
                    EmptyCard("No customers yet", "Tap + to add your first customer.")
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keying by id keeps each row's identity across reloads; LazyColumn
                        // requires keys to be unique, so two customers with the same id would make
                        // it throw.
                        items(items, key = { it.id }) { customer -> CustomerItem(customer) }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Column and leaves composition when showAdd is false, so
    // every reopening starts from fresh, remembered field values.
    if (showAdd) {
        AddCustomerDialog(
            onDismiss = { showAdd = false },
            onSaved = { showAdd = false; refresh++ },
        )
    }
}

@Composable
private fun AddCustomerDialog(onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var gstin by remember { mutableStateOf("") }
    // The state code starts prefilled with "29"; the user can change it, and it is trimmed before
    // saving.
    var stateCode by remember { mutableStateOf("29") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = !saving,
                onClick = {
                    if (saving) return@TextButton
                    if (name.isBlank()) { error = "Name is required."; return@TextButton }
                    // Setting saving before the launch ends repeated taps at once, and disables
                    // the Save button, so a second save cannot start while one is in flight.
                    saving = true; error = null
                    scope.launch {
                        try {
                            withContext(Dispatchers.IO) {
                                saveCustomer(
                                    name.trim(), gstin.trim(), stateCode.trim(),
                                    email.trim(), phone.trim(), address.trim(),
                                )
                            }
                            // This runs only if saveCustomer returned without throwing; it closes
                            // the dialog and triggers a list reload, so saving is never reset on
                            // success.
                            onSaved()
                        } catch (e: Exception) {
                            // On failure, the message is shown and Save is enabled again, while
                            // the typed values stay in place for a retry.
                            error = errorMessage(e); saving = false
                        }
                    }
                },
            ) { SaveLabel(saving) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { CancelLabel() } },
        title = { AddCustomerTitle() },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, modifier = Modifier.fillMaxWidth(),
                    label = { NameLabel() }, singleLine = true, shape = RoundedCornerShape(12.dp))
                // Input is uppercased on every keystroke, so typing "ab12" shows and stores
                // "AB12".
                OutlinedTextField(gstin, { gstin = it.uppercase() }, modifier = Modifier.fillMaxWidth(),
                    label = { GSTINLabel() }, singleLine = true, shape = RoundedCornerShape(12.dp))
                OutlinedTextField(stateCode, { stateCode = it }, modifier = Modifier.fillMaxWidth(),
                    label = { StateCodeLabel() }, singleLine = true, shape = RoundedCornerShape(12.dp))
                OutlinedTextField(email, { email = it }, modifier = Modifier.fillMaxWidth(),
                    label = { EmailLabel() }, singleLine = true, shape = RoundedCornerShape(12.dp))
                OutlinedTextField(phone, { phone = it }, modifier = Modifier.fillMaxWidth(),
                    label = { PhoneLabel() }, singleLine = true, shape = RoundedCornerShape(12.dp))
                // Address is the only multi-line field; the others are single-line.
                OutlinedTextField(address, { address = it }, modifier = Modifier.fillMaxWidth(),
                    label = { AddressLabel() }, singleLine = false, shape = RoundedCornerShape(12.dp))
                // The error appears below the fields and is cleared each time a new save starts.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}
