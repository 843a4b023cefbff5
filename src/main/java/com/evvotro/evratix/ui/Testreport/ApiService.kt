/*
 * Declares the two Retrofit calls. One posts form fields to "oauth/token" and gets back a
 * TokenResponse. The other posts a JSON body to "node" with a header value the caller supplies.
 * Both send _format=json unless told otherwise.
 */
package com.evvotro.evratix.ui.Testreport

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun getAccessToken(
        @Query("_format") format: String = "json",
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("username") username: String,
        @Field("password") password: String
    ): Response<TokenResponse>

    /**
     * Response<Void> discards the body, so callers can only learn the outcome from the status
     * code.
     */
    @POST("node")
    suspend fun addAppLead(
        @Query("_format") format: String = "json",
        @Header("Authorization") authorization: String,
        @Body requestData: JsonObject
    ): Response<Void>
}
