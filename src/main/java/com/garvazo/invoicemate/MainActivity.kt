/*
 * Starts the app inside a Material theme and gates it on sign-in. With no API token, the sign-in
 * screen replaces everything. After sign-in, a scaffold pairs a four-tab bottom bar with a
 * navigation host that also holds the new-invoice and invoice-detail routes. The signedIn flag is
 * the state shared between the sign-in callback, which sets it, and the log-out callback, which
 * clears Api.token and then resets it.
 */
package com.garvazo.invoicemate

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.ui.CustomersScreen
import com.garvazo.invoicemate.ui.DashboardRoute
import com.garvazo.invoicemate.ui.InvoiceDetailRoute
import com.garvazo.invoicemate.ui.InvoicesRoute
import com.garvazo.invoicemate.ui.NewInvoiceRoute
import com.garvazo.invoicemate.ui.SettingsRoute
import com.garvazo.invoicemate.ui.SignInScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { InvoiceMateApp() } }
    }
}

/**
 * Each triple is route, label and icon, and each route must match a composable route in the
 * NavHost below.
 */
private val tabs = listOf(
    Triple("dashboard", "Dashboard", Icons.Outlined.Home),
    Triple("invoices", "Invoices", Icons.AutoMirrored.Outlined.List),
    Triple("customers", "Customers", Icons.Outlined.Person),
    Triple("settings", "Settings", Icons.Outlined.Settings),
)

@Composable
private fun InvoiceMateApp() {
    // Read once at first composition, so a token present at launch skips sign-in; later token
    // changes only take effect through the callbacks that set this flag.
    var signedIn by remember { mutableStateOf(Api.token != null) }
    if (!signedIn) {
        SignInScreen(onSignedIn = { signedIn = true })
        return
    }
    // Remembered only on the signed-in branch, so log-out drops this controller and the next
    // sign-in starts a fresh back stack at dashboard.
    val nav = rememberNavController()
    // Route pattern of the top entry; on invoice/new or invoice/{id} it matches no tab, so no item
    // shows as selected.
    val current = nav.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        bottomBar = {
            NavigationBar {
                for ((route, label, icon) in tabs) {
                    NavigationBarItem(
                        selected = current == route,
                        onClick = {
                            nav.navigate(route) {
                                // Pops back to dashboard so tab switches do not pile up, and
                                // single-top stops a tap on the current tab from pushing a
                                // duplicate.
                                popUpTo("dashboard")
                                launchSingleTop = true
                            }
                        },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(nav, startDestination = "dashboard", modifier = Modifier.padding(padding)) {
            composable("dashboard") { DashboardRoute(nav)(it) }
            composable("invoices") { InvoicesRoute(nav)(it) }
            composable("customers") { CustomersScreen() }
            composable("settings") {
                // Clears the token before flipping the flag, so calls made after log-out carry no
                // bearer header.
                SettingsRoute(onLogout = {
                    Api.token = null
                    signedIn = false
                })(it)
            }
            composable("invoice/new") { NewInvoiceRoute(nav)(it) }
            composable("invoice/{id}") { InvoiceDetailRoute(nav)(it) }
        }
    }
}
