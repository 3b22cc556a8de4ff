/*
 * Pairs an access token with its user; token type defaults to bearer.
 */
package com.garvazo.invoicemate.data

data class TokenResponse(
    val access_token: String,
    val token_type: String = "bearer",
    val user: UserDto,
)
