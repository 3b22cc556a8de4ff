/*
 * Shows the dashboard: it loads dashboard data from Api.service on the IO dispatcher, holds the
 * result in a UiState, and draws a loading box, an error card, or a scrolling list of summaries,
 * chart, quick actions and recent invoices. A counter drives reloads. Both the app bar refresh
 * button and the error card's retry increment it, which restarts the LaunchedEffect. Navigation is
 * left to the three callbacks passed in.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.unit.dp

import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.DashboardDto
import com.garvazo.invoicemate.ui.theme.pageBg

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    onOpenInvoice: (String) -> Unit,
    onNewInvoice: () -> Unit,
    onCustomers: () -> Unit,
) {
    // Only changes to this value matter, since each increment is a reload request and the number
    // itself is never read.
    var refresh by remember { mutableIntStateOf(0) }
    var state by remember { mutableStateOf<UiState<DashboardDto>>(UiState.Loading) }

    // Reloads the dashboard every time the refresh counter changes.
    LaunchedEffect(refresh) {
        // Setting Loading first makes each refresh show the loading box instead of stale data
        // while the request runs.
        state = UiState.Loading
        state = try {
            UiState.Ready(withContext(Dispatchers.IO) { Api.service.dashboard() })
        } catch (e: CancellationException) {
            // Rethrowing lets the effect stop when refresh changes again or the screen leaves
            // composition, instead of the generic catch turning cancellation into a Failure.
            throw e
        } catch (e: Exception) {
            UiState.Failure(errorMessage(e))
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { DashboardTitle() },
            actions = {
                IconButton(onClick = { refresh++ }) { RefreshIcon() }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = pageBg),
        )

        // Binding state to st allows the smart cast to reach message and data, which the delegated
        // var itself does not permit.
        when (val st = state) {
            is UiState.Loading -> LoadingBox("Loading dashboard…")
            is UiState.Failure -> ErrorCard(st.message) { refresh++ }
            is UiState.Ready -> {
                val d = st.data
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item { SummaryCards(d) }
                    item { RevenueChart(d) }
                    item { QuickActions(onNewInvoice = onNewInvoice, onCustomers = onCustomers) }
                    item { RecentHeader() }
                    // With no recent invoices, a placeholder sits between the header and footer
                    // items.
                    if (d.recent.isEmpty()) {
                        item { EmptyRecent() }
                    } else {
                        // Keys come from invoice ids, so ids must be unique within recent, because
                        // duplicate keys make LazyColumn throw.
                        itemsIndexed(d.recent, key = { _, inv -> inv.id }) { index, _ ->
                            DashboardInvoiceItem(d.recent, { onOpenInvoice(it.id) }, index)
                        }
                    }
                    item { RecentFooter() }
                }
            }
        }
    }
}
