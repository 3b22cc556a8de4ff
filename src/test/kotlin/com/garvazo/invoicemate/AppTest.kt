/*
 * Robolectric UI tests that drive MainActivity through Compose semantics against an ApiStandIn
 * HTTP server on a free local port. Each test has its own server, which pointAtStandIn assigns to
 * Api.baseUrl; stop clears Api.token and shuts the server, so every test starts signed out with no
 * data. Tests create their data with api, which logs in and calls Api.service directly, then sign
 * in through the UI and check the screens. see and tap wait up to ten seconds, because network
 * results arrive asynchronously.
 */
package com.garvazo.invoicemate

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.CreateInvoiceRequest
import com.garvazo.invoicemate.data.CustomerRequest
import com.garvazo.invoicemate.data.InvoiceItemRequest
import com.garvazo.invoicemate.data.LoginRequest
import com.garvazo.invoicemate.data.ProfileRequest
import com.garvazo.invoicemate.data.UpdateInvoiceRequest
import com.garvazo.invoicemate.stub.ApiStandIn
import com.garvazo.invoicemate.ui.todayIso
import java.io.File
import java.net.ServerSocket
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge")
class AppTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher()) // resumes on the main thread, as in the app
    /**
     * Port 0 lets the system pick a free port, and url reads the port actually bound. JUnit builds
     * a new AppTest for each test method, so each test gets a fresh, empty server.
     */
    private val standIn = ApiStandIn(port = 0)

    @Before
    fun pointAtStandIn() {
        Api.baseUrl = standIn.url
    }

    @After
    fun stop() {
        // Api.token is shared across tests, and this server's token would be unknown to the next
        // test's server.
        Api.token = null
        standIn.stop()
    }

    /**
     * Waits until the presence of any node containing text matches shown, so shown = false waits
     * for it to vanish; waitUntil throws after 10 s.
     */
    private fun see(text: String, shown: Boolean = true) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == shown
    }

    /**
     * Waits for at least index + 1 matches, then invokes OnClick directly instead of injecting a
     * touch.
     */
    private fun tap(matcher: SemanticsMatcher, index: Int = 0) {
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().size > index }
        rule.onAllNodes(matcher)[index].performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun tap(text: String, index: Int = 0) = tap(hasText(text) and hasClickAction(), index)

    /**
     * Does not wait, so the field must already be on screen; its whole content is replaced rather
     * than appended to.
     */
    private fun type(label: String, text: String, index: Int = 0) = rule.onAllNodesWithText(label)[index].performTextReplacement(text)

    private fun pick(customer: String) {
        see("BILL TO")
        // Opens the first node with the DropdownList role, then taps the customer's entry in it.
        tap(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList))
        tap(customer)
    }

    private fun signIn(password: String = standIn.password) {
        type("Email", standIn.email)
        type("Password", password)
        tap("Sign in")
        // A wrong password leaves the sign-in screen up, so only the right one waits for the
        // dashboard.
        if (password == standIn.password) see("Monthly revenue")
    }

    /** Data made through the API, as the screens would make it, before the screen under test. */
    private fun <T> api(block: suspend () -> T): T = runBlocking {
        // Gives block a valid token even before the UI has signed in; it replaces any token the UI
        // set, and ApiStandIn keeps accepting both.
        Api.token = Api.service.login(LoginRequest(standIn.email, standIn.password)).access_token
        block()
    }

    private suspend fun customer(name: String, state: String = "29") =
        Api.service.createCustomer(CustomerRequest(name, "", state, "", "", ""))

    /**
     * One draft line dated today, quantity 1 at rate with 18% GST, so the total is rate × 1.18:
     * 1000 gives 1180 and 500 gives 590.
     */
    private suspend fun invoice(customerId: String, rate: Double) = Api.service.createInvoice(
        CreateInvoiceRequest(customerId, todayIso(), null, "draft", "", listOf(InvoiceItemRequest("Work", "9983", 1.0, rate, 18.0))),
    )

    @Test
    fun signInRefusalThenDashboardThenLogOut() {
        println(rule.onRoot().printToString())
        signIn("wrong")
        see("Incorrect email or password")
        // The refused attempt left text in the fields; type replaces it.
        signIn()
        println(rule.onRoot().printToString())
        tap("Settings")
        see(standIn.email)
        tap("Log out")
        see("Sign in")
    }

    @Test
    fun dashboardShowsFiguresChartAndOpensRecent() {
        val (first, second) = api {
            val id = customer("Acme", "07").id
            // The first invoice (1180) stays a draft and the second (590) is paid, so revenue is
            // ₹590 and ₹1,180 is still outstanding.
            invoice(id, 1000.0) to invoice(id, 500.0).also { Api.service.updateInvoice(it.id, UpdateInvoiceRequest("paid")) }
        }
        signIn()
        see("₹590")
        see("₹1,180")
        val month = YearMonth.now().month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        rule.onNodeWithContentDescription("$month ₹590").assertExists()
        // Paying the first invoice as well raises revenue to 590 + 1180 = ₹1,770 after Refresh.
        runBlocking { Api.service.updateInvoice(first.id, UpdateInvoiceRequest("paid")) }
        tap(hasContentDescription("Refresh"))
        see("₹1,770")
        tap(second.number)
        see("IGST")
    }

    @Test
    fun invoicesListSearchClearAndOpen() {
        // Numbered in creation order: Acme 100 is INV-0001, Bolt 200 is INV-0002 and Acme 300 is
        // INV-0003.
        api {
            val acme = customer("Acme").id
            invoice(acme, 100.0)
            invoice(customer("Bolt").id, 200.0)
            invoice(acme, 300.0)
        }
        signIn()
        tap("Invoices")
        see("3 invoices")
        rule.onNode(hasSetTextAction()).performTextInput("bOLt")
        see("1 invoice")
        see("INV-0001", shown = false)
        rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
        see("Try a different search.")
        tap(hasContentDescription("Clear search"))
        see("3 invoices")
        // A socket that is bound but never accepted takes the connection and never answers, so the
        // next search stays loading.
        ServerSocket(0).use { silent ->
            Api.baseUrl = "http://127.0.0.1:${silent.localPort}/"
            rule.onNode(hasSetTextAction()).performTextInput("b")
            see("Loading invoices")
            rule.mainClock.autoAdvance = false
            rule.onNode(hasSetTextAction()).performTextInput("o") // cancels the search still waiting
            rule.mainClock.advanceTimeByFrame()
            Thread.sleep(500)
            rule.mainClock.advanceTimeBy(200) // within the next debounce
            rule.waitForIdle()
            rule.mainClock.advanceTimeByFrame()
            rule.onNodeWithText("Loading invoices…").assertExists()
        }
        // Restores the clock and the working server address after use has closed the silent
        // socket.
        rule.mainClock.autoAdvance = true
        Api.baseUrl = standIn.url
        tap(hasContentDescription("Clear search"))
        see("3 invoices")
        tap("INV-0003")
        see("Subtotal")
    }

    @Test
    fun newInvoiceSavesDraftWithoutBlankRows() {
        api {
            // State code 29 matches the customer's default, so the tax splits into CGST and SGST;
            // prefix INV gives INV-0001.
            Api.service.updateProfile(ProfileRequest("", "", "", "", "", "29", "INV"))
            customer("Acme")
        }
        signIn()
        tap("New invoice")
        pick("Acme")
        type("Description", "Design")
        type("Rate", "1000")
        tap("Add item")
        type("Description", "Hosting", 1)
        type("Rate", "500", 1)
        // This second Add item leaves an empty third row, which must not be saved.
        tap("Add item")
        tap("Save")
        see("CGST")
        // 1000 + 500 at 18% gives 270 of GST, split into ₹135.00 each of CGST and SGST, for a
        // total of ₹1,770.00.
        see("₹135.00")
        see("₹1,770.00")
        see("Hosting")
        // There is one HSN/SAC entry per saved item, so exactly two means the blank row was
        // dropped.
        assertEquals(2, rule.onAllNodesWithText("HSN/SAC", substring = true).fetchSemanticsNodes().size)
        tap(hasContentDescription("Back"))
        see("Monthly revenue")
    }

    @Test
    fun newInvoiceWithoutItemsShowsRefusal() {
        api { customer("Acme") }
        signIn()
        tap("Invoices")
        tap(hasContentDescription("New invoice"))
        pick("Acme")
        tap("Save")
        // Same text as ApiStandIn's refusal of an empty item list.
        see("Add at least one item")
    }

    @Test
    fun invoiceDetailMarksPaidAndSharesPdf() {
        api { invoice(customer("Acme").id, 100.0) }
        signIn()
        tap("INV-0001")
        tap("Mark paid")
        see("Mark paid", shown = false)
        see("Paid")
        tap("Share PDF")
        // Sharing starts an activity, which Robolectric records instead of launching.
        rule.waitUntil(10_000) { shadowOf(rule.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose stream extra holds the file's content URI.
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.garvazo.invoicemate.fileprovider/cache/INV-0001.pdf", uri.toString())
        assertEquals("%PDF", File(rule.activity.cacheDir, "INV-0001.pdf").readText().take(4))
        // With the server gone, a second share must show the connection error and leave the
        // invoice on screen.
        standIn.stop()
        tap("Share PDF")
        see("Cannot reach the server")
        see("INV-0001")
    }

    @Test
    fun customersAddWithRequiredNameAndRefresh() {
        signIn()
        tap("Customers")
        see("No customers yet")
        tap(hasContentDescription("Add customer"))
        tap("Save")
        // ApiStandIn's refusal lacks the full stop, so with substring matching this text cannot be
        // that refusal.
        see("Name is required.")
        type("Name", "Bolt")
        rule.onNodeWithText("GSTIN").performTextInput("07abcde1234f1z5")
        tap("Save")
        see("GSTIN 07ABCDE1234F1Z5")
        // Added outside the UI, so it appears only after Refresh.
        api { customer("Acme") }
        tap(hasContentDescription("Refresh"))
        see("Acme")
    }

    @Test
    fun settingsSavesProfileUsedByNextInvoice() {
        signIn()
        tap("Settings")
        see(standIn.email)
        type("State code", "07")
        type("Invoice prefix", "GV")
        tap("Save")
        see("Profile saved.")
        tap("Dashboard")
        tap("Settings")
        see("GV")
        val next = api { invoice(customer("Delhi", "07").id, 100.0) }
        // Profile and customer now share state 07, so the 18 of GST on 100 splits into 9 CGST, and
        // this first invoice takes the new prefix.
        assertEquals("GV-0001" to 9.0, next.number to next.cgst)
    }
}
