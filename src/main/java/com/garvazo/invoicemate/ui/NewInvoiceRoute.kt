/*
 * Connects the new-invoice screen to navigation. Backing out pops this screen, and saving pops it
 * and then opens the saved invoice's detail route.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class NewInvoiceRoute(
    private val navController: NavHostController,
) {
    context (animatedContentScope: AnimatedContentScope)
    @Composable
    internal operator fun invoke(
        backStackEntry: NavBackStackEntry,
    ) {
        // The save callback pops before it navigates. Back from the saved invoice's detail then
        // returns to the screen that opened the form, not to the form.
        val onBack: () -> Unit = { navController.popBackStack() }
        // Replace the new-invoice screen with the saved invoice's detail screen
        val onInvoiceSaved: (String) -> Unit = { invoiceId ->
            navController.popBackStack()
            navController.navigate("invoice/$invoiceId")
        }
        NewInvoiceScreen(
            onBack = onBack,
            onInvoiceSaved = onInvoiceSaved,
        )
    }
}
