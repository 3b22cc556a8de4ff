/*
 * Reads the invoice id from the back stack entry's arguments and shows that invoice's detail
 * screen, whose back action pops this entry.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class InvoiceDetailRoute(
    private val navController: NavHostController,
) {
    context (animatedContentScope: AnimatedContentScope)
    @Composable
    internal operator fun invoke(
        entry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or missing id key gives an empty id instead of null.
        val invoiceId = entry.arguments?.getString("id") ?: ""
        InvoiceDetailScreen(
            invoiceId = invoiceId,
            onBack = { navController.popBackStack() },
        )
    }
}
