/*
 * Loads the signed-in user's profile, lets the user edit seven profile fields and save them, and
 * offers log-out. A refresh-keyed effect moves a UiState through loading to ready or failure, and
 * the error card's retry bumps the counter to run it again. Once ready, the user's values seed one
 * text state per field. Save trims those values, sends a ProfileRequest, and then shows a saved or
 * error message.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.ProfileRequest
import com.garvazo.invoicemate.data.UserDto
import com.garvazo.invoicemate.ui.theme.muted
import com.garvazo.invoicemate.ui.theme.pageBg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fields loop indexes into this list, so it must hold at least as many entries as there are
 * fields, seven here.
 */
private val profileLabels =
    listOf("Full name", "Business name", "GSTIN", "Phone", "Address", "State code", "Invoice prefix")

@Composable
fun SettingsScreen(onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    var refresh by remember { mutableIntStateOf(0) }
    var state by remember { mutableStateOf<UiState<UserDto>>(UiState.Loading) }
    var saving by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(refresh) {
        // Resetting to Loading first makes a retry show the spinner again instead of the old error
        // card.
        state = UiState.Loading
        state = try {
            UiState.Ready(withContext(Dispatchers.IO) { Api.service.me() })
        } catch (e: Exception) {
            UiState.Failure(errorMessage(e))
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("Settings", fontWeight = FontWeight.SemiBold) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = pageBg),
        )
        // Smart-casting through val s is what lets the Ready branch read s.data.
        when (val s = state) {
            UiState.Loading -> LoadingBox("Loading profile…")
            is UiState.Failure -> ErrorCard(s.message) { refresh++ }
            is UiState.Ready -> {
                val u = s.data
                // Same order as ProfileRequest and profileLabels.
                val fields = remember(u) {
                    // Keyed on u, so a reload that returns a new user resets every edit, while
                    // recompositions with the same user keep the typed text.
                    listOf(u.full_name, u.business_name, u.gstin, u.phone, u.address, u.state_code, u.invoice_prefix)
                        .map { mutableStateOf(it) }
                }
                Column(
                    Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Email is shown read-only; it is not among the editable fields and is not
                    // sent on save.
                    Text(u.email, color = muted)
                    fields.forEachIndexed { i, f ->
                        OutlinedTextField(
                            f.value,
                            { f.value = it },
                            Modifier.fillMaxWidth(),
                            label = { Text(profileLabels[i]) },
                            singleLine = true,
                        )
                    }
                    message?.let { Text(it) }
                    // Values are read and trimmed at tap time, then mapped positionally into
                    // ProfileRequest; an empty field is sent as an empty string.
                    Button(
                        enabled = !saving,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            val v = fields.map { it.value.trim() }
                            scope.launch {
                                // saving is set inside the coroutine and cleared after either
                                // outcome, so the button comes back after success or failure.
                                saving = true
                                message = try {
                                    withContext(Dispatchers.IO) {
                                        // The response is discarded, so the form keeps the typed
                                        // values rather than what the server returned.
                                        Api.service.updateProfile(ProfileRequest(v[0], v[1], v[2], v[3], v[4], v[5], v[6]))
                                    }
                                    "Profile saved."
                                } catch (e: Exception) {
                                    errorMessage(e)
                                }
                                saving = false
                            }
                        },
                    ) { SaveLabel(saving) }
                    // Only forwards to onLogout; this screen clears nothing itself.
                    OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Log out") }
                }
            }
        }
    }
}
