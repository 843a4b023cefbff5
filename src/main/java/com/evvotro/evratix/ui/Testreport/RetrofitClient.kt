/*
 * Creates a single Retrofit instance with Gson conversion the first time this object is used, and
 * exposes the ApiService built from it.
 */
package com.evvotro.evratix.ui.Testreport

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit rejects a base URL that has a path but no trailing "/".
     */
    private val BASE_URL = System.getProperty("evratix.api.url", "https://api.example/")

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)
}
