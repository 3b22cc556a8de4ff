/*
 * Connects the dashboard screen to navigation. Each callback maps a user action to a route string
 * on the shared NavHostController, so the screen only raises events.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class DashboardRoute(
    private val navController: NavHostController,
) {
    /**
     * Can only be called where an AnimatedContentScope is available as a context.
     */
    context (animatedContentScope: AnimatedContentScope)
    @Composable
    internal operator fun invoke(
        backStackEntry: NavBackStackEntry,
    ) {
        // Builds the detail route from the clicked id, so id 42 navigates to invoice/42.
        val onInvoiceClick: (String) -> Unit = { invoiceId ->
            navController.navigate("invoice/$invoiceId")
        }
        val onNewInvoiceClick: () -> Unit = {
            navController.navigate("invoice/new")
        }
        val onCustomersClick: () -> Unit = {
            navController.navigate("customers")
        }
        DashboardScreen(
            onOpenInvoice = onInvoiceClick,
            onNewInvoice = onNewInvoiceClick,
            onCustomers = onCustomersClick,
        )
    }
}
