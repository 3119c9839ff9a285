/*
 * Declares two Retrofit GET calls returning ApiResponse; parseHomePage sends id unencoded and
 * leaves out max_cursor when it is null.
 */
package com.example.qsycaoyutao.network

import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("dyzy")
    suspend fun parseHomePage(
        @Query("id", encoded = true) id: String,
        @Query("max_cursor") maxCursor: String? = null
    ): ApiResponse


    @GET("jx")
    suspend fun parseVideo(@Query("id") id: String): ApiResponse
}
