/*
 * Shows a sign-in form. On tap it sends the trimmed email and the password to Api.service.login on
 * Dispatchers.IO, stores the returned access_token in Api.token and then calls onSignedIn.
 * Remembered state drives the form: error is printed under the fields, and busy disables the
 * button while a request runs. The token is stored before onSignedIn runs, so whatever follows can
 * already read it.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.R
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.LoginRequest
import com.garvazo.invoicemate.ui.theme.pageBg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun SignInScreen(onSignedIn: () -> Unit) {
    // Cancelled, along with any login still in flight, when this screen leaves the composition.
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Cleared only on failure; after a success it stays true, so the button remains disabled until
    // the screen is replaced.
    var busy by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(pageBg).padding(24.dp),
        Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { EmailLabel() }, singleLine = true)
        OutlinedTextField(
            password,
            { password = it },
            Modifier.fillMaxWidth(),
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                scope.launch {
                    // The launched block runs on the scope's main-thread dispatcher; only the
                    // login call itself moves to IO.
                    busy = true
                    error = null
                    try {
                        val signedIn = withContext(Dispatchers.IO) {
                            // Only the email is trimmed; spaces around the password are sent as
                            // typed.
                            Api.service.login(LoginRequest(email.trim(), password))
                        }
                        Api.token = signedIn.access_token
                        onSignedIn()
                    } catch (e: Exception) {
                        // Any exception, such as a refused login or an unreachable server, becomes
                        // text via errorMessage; resetting busy allows another try.
                        error = errorMessage(e)
                        busy = false
                    }
                }
            },
        ) { Text("Sign in") }
    }
}
