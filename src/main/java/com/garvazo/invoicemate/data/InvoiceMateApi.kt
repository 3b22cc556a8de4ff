/*
 * Declares the Retrofit calls for login, the signed-in user, invoices, customers and the dashboard
 * as suspend functions, each returning the converted response body. Paths are relative and resolve
 * against the Retrofit base URL.
 */
package com.garvazo.invoicemate.data

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InvoiceMateApi {

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): TokenResponse

    @GET("auth/me")
    suspend fun me(): UserDto

    @PATCH("auth/me")
    suspend fun updateProfile(@Body body: ProfileRequest): UserDto

    /**
     * Retrofit leaves a null query or status out of the URL, and limit and offset default to 50
     * and 0.
     */
    @GET("invoices")
    suspend fun invoices(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
        @Query("q") query: String? = null,
        @Query("status") status: String? = null,
    ): InvoicePageDto

    /**
     * Returns the raw body, so the PDF bytes bypass the converter.
     */
    @GET("invoices/{id}/pdf")
    suspend fun invoicePdf(@Path("id") id: String): ResponseBody

    @GET("invoices/{id}")
    suspend fun invoice(@Path("id") id: String): InvoiceDto

    @PATCH("invoices/{id}")
    suspend fun updateInvoice(@Path("id") id: String, @Body body: UpdateInvoiceRequest): InvoiceDto

    @GET("customers")
    suspend fun customers(): List<CustomerDto>

    @POST("customers")
    suspend fun createCustomer(@Body body: CustomerRequest): CustomerDto

    @POST("invoices")
    suspend fun createInvoice(@Body body: CreateInvoiceRequest): InvoiceDto

    @GET("dashboard")
    suspend fun dashboard(): DashboardDto
}
