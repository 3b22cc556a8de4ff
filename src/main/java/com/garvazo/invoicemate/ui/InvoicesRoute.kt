/*
 * Connects the invoice list screen to navigation. An opened invoice goes to its detail route, and
 * the new-invoice action goes to the fixed invoice/new route on the shared NavHostController.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class InvoicesRoute(
    private val navController: NavHostController,
) {
    context (animatedContentScope: AnimatedContentScope)
    @Composable
    internal operator fun invoke(
        backStackEntry: NavBackStackEntry,
    ) {
        // The id is inserted into the route as it is, so id 7 becomes invoice/7.
        val onInvoiceClick: (String) -> Unit = { invoiceId ->
            navController.navigate("invoice/$invoiceId")
        }
        val onNewInvoiceClick: () -> Unit = {
            navController.navigate("invoice/new")
        }
        InvoicesScreen(
            onOpenInvoice = onInvoiceClick,
            onNewInvoice = onNewInvoiceClick,
        )
    }
}
