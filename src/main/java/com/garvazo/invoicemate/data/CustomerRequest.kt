/*
 * Body for creating a customer, filled positionally by saveCustomer.
 */
package com.garvazo.invoicemate.data

data class CustomerRequest(
    val name: String,
    val gstin: String,
    val state_code: String,
    val email: String,
    val phone: String,
    val address: String,
)
