/*
 * Email and password pair for a sign-in call.
 */
package com.garvazo.invoicemate.data

data class LoginRequest(val email: String, val password: String)
