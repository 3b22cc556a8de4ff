package com.garvazo.invoicemate.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The one API service. Sign-in stores [token] and log-out clears it; every call sends it as a
 * bearer token. [baseUrl] is the setting that points the app at its server.
 */
object Api {
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    var token: String? = null

    var baseUrl = "http://127.0.0.1:8000/"
        set(value) {
            field = value
            built = null
        }

    private var built: InvoiceMateApi? = null

    val service: InvoiceMateApi
        get() = built ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(
                OkHttpClient.Builder().addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    token?.let { request.header("Authorization", "Bearer $it") }
                    chain.proceed(request.build())
                }.build(),
            )
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(InvoiceMateApi::class.java)
            .also { built = it }
}
