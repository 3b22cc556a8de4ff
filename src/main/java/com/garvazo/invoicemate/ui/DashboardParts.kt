/*
 * Pieces of the dashboard, each drawn from one DashboardDto. They cover four summary figures in
 * two rows, a bar chart of monthly revenue, two quick-action buttons, and the header, empty card
 * and footer around the recent-invoice list. Money figures go through inr, and counts print as
 * plain integers. The chart scales every bar against the largest month, so bar heights are
 * relative rather than absolute.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.DashboardDto
import com.garvazo.invoicemate.ui.theme.muted
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun DashboardTitle() = Text("Dashboard", fontWeight = FontWeight.SemiBold)

/**
 * Each Figure has weight 1 within its row, so the two cards in a row split the width evenly.
 */
@Composable
fun SummaryCards(d: DashboardDto) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Figure("Revenue", d.total_revenue.inr())
            Figure("Outstanding", d.outstanding.inr())
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Figure("Invoices", d.invoice_count.toString())
            Figure("Customers", d.customer_count.toString())
        }
    }
}

@Composable
private fun RowScope.Figure(label: String, value: String) {
    Card(Modifier.weight(1f)) {
        Column(Modifier.padding(16.dp)) {
            Text(label, color = muted, style = MaterialTheme.typography.labelMedium)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** One bar a month, its height by the month's paid total against the best month. */
@Composable
fun RevenueChart(d: DashboardDto) {
    // Uses the largest monthly total, or 1.0 when the list is empty or the best month is not
    // positive, so the height division below never divides by zero. With months of 500 and 1000,
    // top is 1000 and the bars are 50 and 100 dp tall.
    val top = d.monthly.maxOfOrNull { it.total }?.takeIf { it > 0 } ?: 1.0
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text("Monthly revenue", fontWeight = FontWeight.SemiBold)
            // Bottom alignment makes bars of different heights share one baseline.
            Row(Modifier.padding(top = 12.dp), Arrangement.spacedBy(8.dp), Alignment.Bottom) {
                for (p in d.monthly) {
                    // Turns a year-month string into a short English month name; any text
                    // YearMonth cannot parse is shown as it came.
                    val month = runCatching {
                        YearMonth.parse(p.month).month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
                    }.getOrDefault(p.month)
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The bar is a filled spacer with no text, so the semantics description is
                        // what gives screen readers the month and amount.
                        Spacer(
                            Modifier.fillMaxWidth().height((100 * p.total / top).dp)
                                .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(4.dp))
                                .semantics { contentDescription = "$month ${p.total.inr()}" },
                        )
                        Text(month, color = muted, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

@Composable
fun QuickActions(onNewInvoice: () -> Unit, onCustomers: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Equal weights give each button half the row.
        Button(onClick = onNewInvoice, modifier = Modifier.weight(1f)) { Text("New invoice") }
        OutlinedButton(onClick = onCustomers, modifier = Modifier.weight(1f)) { Text("Customers") }
    }
}

@Composable
fun RecentHeader() = Text("Recent invoices", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)

@Composable
fun EmptyRecent() = EmptyCard("No invoices yet", "Tap New invoice to create one.")

@Composable
fun RecentFooter() = Spacer(Modifier.height(16.dp))
