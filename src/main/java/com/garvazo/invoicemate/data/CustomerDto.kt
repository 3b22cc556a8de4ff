package com.garvazo.invoicemate.data

/**
 * Every field has a default, so CustomerDto() stands for "no customer picked".
 */
data class CustomerDto(
    val id: String = "",
    val name: String = "",
    val gstin: String = "",
    val state_code: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
)
