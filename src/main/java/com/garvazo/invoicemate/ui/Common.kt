/*
 * Shared pieces for the screens: a three-way load state, a function that turns a failed call into
 * display text, and cards for loading, failure, empty lists and invoice rows. A screen shows
 * LoadingBox while loading, ErrorCard with the errorMessage text on failure, and its content when
 * ready. The retry callback handed to ErrorCard is how a screen restarts its load.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.InvoiceSummaryDto
import com.garvazo.invoicemate.ui.theme.muted
import java.io.IOException
import retrofit2.HttpException

/**
 * Loading and Failure are typed as Nothing, so through covariance either one fits any UiState<T>.
 */
sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data class Ready<T>(val data: T) : UiState<T>
    data class Failure(val message: String) : UiState<Nothing>
}

/** A readable text for a failed call: the server's detail where the response carries one. */
fun errorMessage(e: Throwable): String = when (e) {
    is HttpException -> runCatching {
        // Reads the error body as a JSON map and takes its detail. A missing body, bad JSON or a
        // non-string detail throws inside runCatching and falls back to the status-code text, for
        // example "The server answered 404."
        Api.moshi.adapter(Map::class.java).fromJson(e.response()?.errorBody()?.string().orEmpty())?.get("detail") as String
    }.getOrElse { "The server answered ${e.code()}." }
    is IOException -> "Cannot reach the server (${e.message})."
    else -> e.message ?: e.toString()
}

@Composable
fun LoadingBox(text: String) {
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        CircularProgressIndicator()
        Text(text, color = muted, modifier = Modifier.padding(12.dp))
    }
}

@Composable
fun ErrorCard(message: String, onRetry: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(message, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text("Retry") }
        }
    }
}

@Composable
fun EmptyCard(title: String, body: String) {
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(body, color = muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun InvoiceRowCard(invoice: InvoiceSummaryDto, onClick: () -> Unit) {
    // The whole card is the click target for opening the invoice.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the left column take the spare width, which pushes total and status to
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(invoice.number, fontWeight = FontWeight.SemiBold)
                Text(invoice.customer_name)
                Text(dateLabel(invoice.issue_date), color = muted, style = MaterialTheme.typography.bodySmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(invoice.total.inr(), fontWeight = FontWeight.SemiBold)
                Text(statusLabel(invoice.status), color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
fun RefreshIcon() = Icon(Icons.Outlined.Refresh, contentDescription = "Refresh")
