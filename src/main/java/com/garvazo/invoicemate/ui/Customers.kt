/*
 * Customer data calls plus the small composables a customers screen is built from. loadCustomers
 * and saveCustomer are suspend wrappers over Api.service; NewInvoiceScreen runs loadCustomers on
 * Dispatchers.IO. CustomerItem renders one CustomerDto, and the remaining composables are fixed
 * titles, labels and an add icon.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.CustomerDto
import com.garvazo.invoicemate.data.CustomerRequest
import com.garvazo.invoicemate.ui.theme.muted

suspend fun loadCustomers(): List<CustomerDto> = Api.service.customers()

/**
 * Arguments go positionally into CustomerRequest, so their order must stay name, GSTIN, state
 * code, email, phone, address.
 */
suspend fun saveCustomer(
    name: String,
    gstin: String,
    stateCode: String,
    email: String,
    phone: String,
    address: String,
): CustomerDto = Api.service.createCustomer(CustomerRequest(name, gstin, stateCode, email, phone, address))

@Composable
fun CustomerItem(customer: CustomerDto) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(customer.name, fontWeight = FontWeight.SemiBold)
            val small = MaterialTheme.typography.bodySmall
            // A blank GSTIN shows as a dash, while the state code prints as it is, even when
            // empty.
            Text("GSTIN ${customer.gstin.ifBlank { "—" }} · State ${customer.state_code}", color = muted, style = small)
            // Only non-blank email and phone are joined, so a single value shows alone and none
            // leaves an empty text.
            Text(listOf(customer.email, customer.phone).filter { it.isNotBlank() }.joinToString(" · "), color = muted, style = small)
        }
    }
}

@Composable
fun CustomersTitle() = Text("Customers", fontWeight = FontWeight.SemiBold)

@Composable
fun AddIcon() = Icon(Icons.Outlined.Add, contentDescription = "Add customer")

/**
 * Shared with the invoice and settings forms; the label shows progress while a save runs.
 */
@Composable
fun SaveLabel(saving: Boolean) = Text(if (saving) "Saving…" else "Save")

@Composable
fun CancelLabel() = Text("Cancel")

@Composable
fun AddCustomerTitle() = Text("Add customer")

@Composable
fun NameLabel() = Text("Name")

@Composable
fun GSTINLabel() = Text("GSTIN")

@Composable
fun StateCodeLabel() = Text("State code")

@Composable
fun EmailLabel() = Text("Email")

@Composable
fun PhoneLabel() = Text("Phone")

@Composable
fun AddressLabel() = Text("Address")
