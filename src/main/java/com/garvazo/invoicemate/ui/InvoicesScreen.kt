/*
 * Shows a searchable list of invoices fetched from the API, with loading, error, empty and list
 * states. The search text and a refresh counter are the keys of one LaunchedEffect. A change to
 * either key cancels the running load and starts a new one, which writes the result into uiState.
 * The layout below reads uiState to choose what to draw. The refresh button and the error card's
 * retry both increment the counter to force a reload without changing the query.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.InvoicePageDto
import com.garvazo.invoicemate.ui.theme.muted
import com.garvazo.invoicemate.ui.theme.pageBg
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The parent handles navigation: onOpenInvoice receives the tapped invoice's id, and onNewInvoice
 * runs when the add button is pressed.
 */
@Composable
fun InvoicesScreen(
    onOpenInvoice: (String) -> Unit,
    onNewInvoice: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    // The counter's value is never shown; it only serves as an effect key, so going from 0 to 1
    // restarts the load even when the query is unchanged.
    var refresh by remember { mutableIntStateOf(0) }
    var uiState by remember { mutableStateOf<UiState<InvoicePageDto>>(UiState.Loading) }

    // Each keystroke cancels the previous coroutine, even during its 300 ms delay, so only the
    // last text typed within that window reaches the API. A blank query skips the delay, so the
    // first load and clearing the search fetch at once.
    LaunchedEffect(query, refresh) {
        // Debounce typing before searching
        if (query.isNotBlank()) delay(300)
        // Going back to Loading hides stale results or an old error while the new request runs.
        uiState = UiState.Loading
        uiState = try {
            val page = withContext(Dispatchers.IO) {
                // This requests 50 items. The query is trimmed, and whitespace-only text becomes
                // null, so "  " is sent the same way as an empty search.
                Api.service.invoices(50, query = query.trim().ifBlank { null })
            }
            UiState.Ready(page)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            UiState.Failure(errorMessage(e))
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("Invoices", fontWeight = FontWeight.SemiBold) },
            actions = {
                IconButton(onClick = onNewInvoice) {
                    Icon(Icons.Outlined.Add, contentDescription = "New invoice")
                }
                IconButton(onClick = { refresh++ }) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "Refresh")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = pageBg),
        )
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            placeholder = { Text("Search invoices") },
            leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    IconButton(onClick = { query = "" }) {
                        Icon(Icons.Outlined.Clear, contentDescription = "Clear search")
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )

        // Copying uiState into a local value lets the is-checks smart-cast, which the delegated
        // property alone does not allow.
        when (val state = uiState) {
            UiState.Loading -> LoadingBox("Loading invoices…")
            is UiState.Failure -> ErrorCard(state.message) { refresh++ }
            is UiState.Ready -> {
                val data = state.data
                // The empty message uses the current text box contents: a blank query means there
                // are no invoices at all.
                if (data.items.isEmpty()) {
                    EmptyCard(
                        title = "No invoices found",
                        body = if (query.isBlank()) {
                            "Create your first invoice to get started."
                        } else {
                            "Try a different search."
                        },
                    )
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keys must be unique, because a repeated id throws at runtime. Stable
                        // keys keep each row's state attached to its invoice when the list
                        // changes.
                        items(data.items, key = { it.id }) { invoice ->
                            InvoiceRowCard(invoice) { onOpenInvoice(invoice.id) }
                        }
                        item {
                            // The count comes from data.total, not from the list size, so it can
                            // exceed the 50 rows loaded. For example, 1 gives "1 invoice" and 51
                            // gives "51 invoices".
                            Text(
                                "${data.total} invoice${if (data.total == 1) "" else "s"}",
                                color = muted,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(8.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
