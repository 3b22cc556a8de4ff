/*
 * Shared theme colours; pageBg backs the sign-in screen.
 */
package com.garvazo.invoicemate.ui.theme

import androidx.compose.ui.graphics.Color

val pageBg = Color(0xFFF4F6FA)
val muted = Color(0xFF5F6B7A)
