// A stand-in for the app's API server, which can't be had: it serves every call of
// data/InvoiceMateApi.kt on 127.0.0.1 from memory, for one account, with the app's own DTOs.
package com.garvazo.invoicemate.stub

import com.garvazo.invoicemate.data.Api
import com.garvazo.invoicemate.data.CreateInvoiceRequest
import com.garvazo.invoicemate.data.CustomerDto
import com.garvazo.invoicemate.data.CustomerRequest
import com.garvazo.invoicemate.data.DashboardDto
import com.garvazo.invoicemate.data.InvoiceDto
import com.garvazo.invoicemate.data.InvoiceItemDto
import com.garvazo.invoicemate.data.InvoicePageDto
import com.garvazo.invoicemate.data.InvoiceSummaryDto
import com.garvazo.invoicemate.data.LoginRequest
import com.garvazo.invoicemate.data.MonthlyPointDto
import com.garvazo.invoicemate.data.ProfileRequest
import com.garvazo.invoicemate.data.TokenResponse
import com.garvazo.invoicemate.data.UpdateInvoiceRequest
import com.garvazo.invoicemate.data.UserDto
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.YearMonth
import java.util.UUID
import kotlin.math.round
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

class ApiStandIn(val email: String = "owner@example.com", val password: String = "secret", port: Int = 8000) {
    private class Refusal(val code: Int, detail: String) : Exception(detail)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val tokens = mutableSetOf<String>()
    private var user = UserDto(id = 1, email = email)
    private val customers = mutableListOf<CustomerDto>()
    private val invoices = mutableListOf<InvoiceDto>() // newest first
    private var lastId = 0

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { ex ->
            val (code, answer) = try {
                200 to route(ex)
            } catch (e: Exception) {
                (if (e is Refusal) e.code else 422) to mapOf("detail" to e.message)
            }
            val bytes = answer as? ByteArray ?: Api.moshi.adapter(Any::class.java).toJson(answer).toByteArray()
            ex.responseHeaders.add("Content-Type", if (answer is ByteArray) "application/pdf" else "application/json")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private inline fun <reified T> HttpExchange.body(): T =
        Api.moshi.adapter(T::class.java).fromJson(requestBody.readBytes().decodeToString())!!

    private fun paise(amount: Double) = round(amount * 100) / 100

    private fun invoiceAt(id: String) = invoices.indexOfFirst { it.id == id }.takeIf { it >= 0 }
        ?: throw Refusal(404, "Invoice not found")

    private fun InvoiceDto.summary() =
        InvoiceSummaryDto(id, number, customer.id, customer.name, issue_date, due_date, status, total)

    private fun route(ex: HttpExchange): Any {
        val path = ex.requestURI.path.trim('/').split('/')
        val call = ex.requestMethod + " " +
            path.mapIndexed { i, part -> if (i == 1 && path[0] == "invoices") "{id}" else part }.joinToString("/")
        if (call == "POST auth/login") {
            val login = ex.body<LoginRequest>()
            if (login.email != email || login.password != password) throw Refusal(401, "Incorrect email or password")
            return TokenResponse(UUID.randomUUID().toString().also { tokens += it }, user = user)
        }
        if (ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") !in tokens) {
            throw Refusal(401, "Not authenticated")
        }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        return when (call) {
            "GET auth/me" -> user
            "PATCH auth/me" -> ex.body<ProfileRequest>().let {
                user = user.copy(
                    full_name = it.full_name, business_name = it.business_name, gstin = it.gstin, phone = it.phone,
                    address = it.address, state_code = it.state_code, invoice_prefix = it.invoice_prefix,
                )
                user
            }
            "GET customers" -> customers.sortedBy { it.name.lowercase() }
            "POST customers" -> ex.body<CustomerRequest>().let {
                if (it.name.isBlank()) throw Refusal(422, "Name is required")
                CustomerDto("${++lastId}", it.name, it.gstin, it.state_code, it.email, it.phone, it.address)
                    .also(customers::add)
            }
            "POST invoices" -> create(ex.body())
            "GET invoices" -> {
                val q = query["q"]?.lowercase()
                val found = invoices.filter {
                    (q == null || q in it.number.lowercase() || q in it.customer.name.lowercase()) &&
                        (query["status"] ?: it.status) == it.status
                }
                val limit = query["limit"]?.toInt() ?: 20
                val offset = query["offset"]?.toInt() ?: 0
                InvoicePageDto(found.drop(offset).take(limit).map { it.summary() }, found.size, limit, offset)
            }
            "GET invoices/{id}" -> invoices[invoiceAt(path[1])]
            "PATCH invoices/{id}" -> {
                val i = invoiceAt(path[1])
                val change = ex.body<UpdateInvoiceRequest>()
                invoices[i] = invoices[i].copy(
                    status = change.status,
                    notes = change.notes ?: invoices[i].notes,
                    paid_at = if (change.status == "paid") LocalDateTime.now().toString() else invoices[i].paid_at,
                )
                invoices[i]
            }
            "GET invoices/{id}/pdf" -> pdf(invoices[invoiceAt(path[1])])
            "GET dashboard" -> {
                val paid = invoices.filter { it.status == "paid" }
                DashboardDto(
                    total_revenue = paise(paid.sumOf { it.total }),
                    outstanding = paise(invoices.filter { it.status != "paid" }.sumOf { it.total }),
                    invoice_count = invoices.size,
                    customer_count = customers.size,
                    monthly = (5L downTo 0L).map { YearMonth.now().minusMonths(it).toString() }.map { month ->
                        MonthlyPointDto(month, paise(paid.filter { it.issue_date.startsWith(month) }.sumOf { it.total }))
                    },
                    recent = invoices.take(5).map { it.summary() },
                )
            }
            else -> throw Refusal(404, "Not found")
        }
    }

    private fun create(request: CreateInvoiceRequest): InvoiceDto {
        val customer = customers.find { it.id == request.customerId } ?: throw Refusal(422, "Unknown customer")
        if (request.items.isEmpty()) throw Refusal(422, "Add at least one item")
        val items = request.items.map {
            InvoiceItemDto("${++lastId}", it.description, it.hsn_sac, it.quantity, it.unit_price, it.gst_rate, paise(it.quantity * it.unit_price))
        }
        val subtotal = paise(items.sumOf { it.line_total })
        val gst = items.sumOf { it.line_total * it.gst_rate / 100 }
        val split = customer.state_code == user.state_code
        val half = if (split) paise(gst / 2) else 0.0
        val igst = if (split) 0.0 else paise(gst)
        return InvoiceDto(
            id = "${++lastId}",
            number = "%s-%04d".format(user.invoice_prefix, invoices.size + 1),
            status = request.status,
            issue_date = request.issueDate,
            due_date = request.dueDate,
            notes = request.notes,
            subtotal = subtotal,
            cgst = half,
            sgst = half,
            igst = igst,
            total = paise(subtotal + half * 2 + igst),
            customer = customer,
            items = items,
            created_at = LocalDateTime.now().toString(),
        ).also { invoices.add(0, it) }
    }

    private fun pdf(inv: InvoiceDto): ByteArray = PDDocument().use { doc ->
        val page = PDPage().also(doc::addPage)
        val money = { amount: Double -> "Rs. %.2f".format(amount) }
        val lines = listOf(
            "Invoice ${inv.number} (${inv.status})",
            "Issued ${inv.issue_date}, due ${inv.due_date ?: "-"}",
            "Bill to: ${inv.customer.name} ${inv.customer.gstin}",
            "",
        ) + inv.items.map {
            "${it.description}  HSN/SAC ${it.hsn_sac}  ${it.quantity} x ${money(it.unit_price)}  GST ${it.gst_rate}%  ${money(it.line_total)}"
        } + listOf(
            "",
            "Subtotal ${money(inv.subtotal)}",
            "CGST ${money(inv.cgst)}  SGST ${money(inv.sgst)}  IGST ${money(inv.igst)}",
            "Total ${money(inv.total)}",
        )
        PDPageContentStream(doc, page).use { text ->
            text.beginText()
            text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 11f)
            text.setLeading(16f)
            text.newLineAtOffset(50f, 740f)
            lines.forEach { text.showText(it); text.newLine() }
            text.endText()
        }
        ByteArrayOutputStream().also(doc::save).toByteArray()
    }
}

/** Starts the stand-in alone: [email] [password] [port], by default owner@example.com, secret, 8000. */
fun main(args: Array<String>) {
    val standIn = ApiStandIn(args.getOrElse(0) { "owner@example.com" }, args.getOrElse(1) { "secret" }, args.getOrElse(2) { "8000" }.toInt())
    println("API stand-in for ${standIn.email} on ${standIn.url}")
}
