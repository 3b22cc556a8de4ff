/*
 * Describes a user profile; every field has a default, with id zero and invoice prefix INV.
 */
package com.garvazo.invoicemate.data

data class UserDto(
    val id: Int = 0,
    val email: String = "",
    val full_name: String = "",
    val business_name: String = "",
    val gstin: String = "",
    val phone: String = "",
    val address: String = "",
    val state_code: String = "",
    val invoice_prefix: String = "INV",
)
