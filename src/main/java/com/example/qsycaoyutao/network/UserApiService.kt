/*
 * The user server's API: accounts, parse history and the app config, with their request and
 * response bodies.
 */
package com.example.qsycaoyutao.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

data class LoginRequest(val username: String, val password: String)

/**
 * is_vip is nullable, so readers must handle null as well as false.
 */
data class AuthResponse(val success: Boolean, val message: String?, val is_vip: Boolean? = false)

data class HistoryRequest(val username: String, val url: String, val title: String, val type: String)

data class HistoryItem(val url: String, val title: String?, val type: String?, val time: String?)

data class HistoryResponse(val success: Boolean, val data: List<HistoryItem>?)

/**
 * Retrofit builds the implementation; the paths have no leading slash, so they resolve against the
 * base URL's path.
 */
interface UserApiService {
    @POST("api/register")
    suspend fun register(@Body request: LoginRequest): AuthResponse

    @POST("api/login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    /**
     * Recording history replies with the same shape as login, of which success and message are the
     * useful fields.
     */
    @POST("api/history")
    suspend fun addHistory(@Body request: HistoryRequest): AuthResponse

    /**
     * The user goes as a query parameter, as in "api/history?username=<name>".
     */
    @GET("api/history")
    suspend fun getHistory(@Query("username") username: String): HistoryResponse

    @GET("api/config")
    suspend fun getConfig(): ConfigResponse
}
