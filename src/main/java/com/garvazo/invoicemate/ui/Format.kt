/*
 * Builds display strings for rupee amounts, ISO dates and status codes, using formatters created
 * once and shared by every call.
 */
package com.garvazo.invoicemate.ui

import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

// ---------- Formatting helpers ----------

private val inrFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale("en", "IN")).apply {
    // Amounts show whole rupees only, rounded half-even by default, so 2.5 becomes 2 and 3.5
    // becomes 4.
    maximumFractionDigits = 0
}

private val inrFormatPaise: NumberFormat = NumberFormat.getCurrencyInstance(Locale("en", "IN")).apply {
    minimumFractionDigits = 2
    maximumFractionDigits = 2
}

private val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy")

fun Double.inr(): String = inrFormat.format(this)
fun Double.inr2(): String = inrFormatPaise.format(this)

fun dateLabel(iso: String?): String =
    if (iso.isNullOrBlank()) "—" else runCatching { LocalDate.parse(iso).format(dateFormat) }.getOrDefault(iso)

fun todayIso(): String = LocalDate.now().toString()

/**
 * The due date defaults to 15 days after today, in ISO form.
 */
fun dueIso(days: Long = 15): String = LocalDate.now().plusDays(days).toString()

/**
 * Only the first character changes, so "paid" becomes "Paid".
 */
fun statusLabel(status: String): String =
    status.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ENGLISH) else it.toString() }
