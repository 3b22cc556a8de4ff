/*
 * Shows the settings screen and passes its logout action to the callback given at construction.
 * Unlike the other routes, it holds no NavHostController.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class SettingsRoute(
    private val onLogout: () -> Unit,
) {
    context (animatedContentScope: AnimatedContentScope)
    @Composable
    internal operator fun invoke(
        backStackEntry: NavBackStackEntry,
    ) {
        SettingsScreen(onLogout = onLogout)
    }
}
