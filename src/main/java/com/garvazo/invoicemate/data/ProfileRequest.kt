/*
 * Carries profile fields to send; all seven are required non-null strings.
 */
package com.garvazo.invoicemate.data

data class ProfileRequest(
    val full_name: String,
    val business_name: String,
    val gstin: String,
    val phone: String,
    val address: String,
    val state_code: String,
    val invoice_prefix: String,
)
