/*
 * Renders the customer-picker and date-entry part of a new-invoice form, keeping no state of its
 * own and reading and writing only the MutableState holders the caller passes in. The dropdown's
 * open or closed flag lives in expanded. Picking a customer writes only the id into customerId,
 * while the text shown comes from the separate customer argument, so the caller must resolve
 * customer from customerId for the field to change. Both date fields copy raw keystrokes into
 * issueDate and dueDate without parsing.
 */
package com.garvazo.invoicemate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garvazo.invoicemate.data.CustomerDto
import com.garvazo.invoicemate.ui.theme.muted

/** Body of the invoice card: customer picker followed by the issue and due date fields. */
@Composable
internal fun ColumnScope.NewInvoiceCardContent(
    customers: MutableState<List<CustomerDto>>,
    expanded: MutableState<Boolean>,
    customer: CustomerDto,
    customerId: MutableState<String>,
    issueDate: MutableState<String>,
    dueDate: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "BILL TO",
            style = MaterialTheme.typography.labelSmall,
            color = muted,
        )
        // With an empty list only a hint is shown and no picker is built, so customerId cannot be
        // changed from this card.
        if (customers.value.isEmpty()) {
            Text(
                "No customers yet. Add one from the Customers tab first.",
                style = MaterialTheme.typography.bodySmall,
                color = muted,
            )
        } else {
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = it },
            ) {
                // The no-op onValueChange and readOnly make this field a display and tap target
                // only. menuAnchor ties the menu's position and expand toggling to it.
                OutlinedTextField(
                    value = customer.name,
                    onValueChange = {},
                    readOnly = true,
                    singleLine = true,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .menuAnchor(),
                )
                // Tapping outside only collapses the menu and leaves customerId unchanged.
                ExposedDropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false },
                ) {
                    // One item per customer, in list order; identical names appear as separate
                    // entries that differ only by id.
                    for (c in customers.value) {
                        DropdownMenuItem(
                            text = { Text(c.name) },
                            onClick = {
                                customerId.value = c.id
                                expanded.value = false
                            },
                        )
                    }
                }
            }
        }
        // Both fields use weight(1f), so the row is split into two equal halves.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The text is stored verbatim; the YYYY-MM-DD hint in the label is not checked here.
            OutlinedTextField(
                value = issueDate.value,
                onValueChange = { issueDate.value = it },
                label = { Text("Issue date (YYYY-MM-DD)") },
                singleLine = true,
                modifier =
                    Modifier
                        .weight(1f),
                shape = RoundedCornerShape(12.dp),
            )
            // This field may be left empty, and nothing here validates what is typed.
            OutlinedTextField(
                value = dueDate.value,
                onValueChange = { dueDate.value = it },
                label = { Text("Due date (optional)") },
                singleLine = true,
                modifier =
                    Modifier
                        .weight(1f),
                shape = RoundedCornerShape(12.dp),
            )
        }
    }
}
