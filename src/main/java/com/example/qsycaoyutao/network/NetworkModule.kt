/*
 * Reads an avatar link from a Gson JSON field that may arrive as a plain string, an object holding
 * a urlList array, or a bare array, returning null otherwise. Also builds the Retrofit clients of
 * the parse API and the user API.
 */
package com.example.qsycaoyutao.network

import com.example.qsycaoyutao.UserAgentInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

// Avatar extension for Author
fun Author.getAvatarUrl(): String? {
    if (avatar == null) return null
    if (avatar.isJsonPrimitive && avatar.asJsonPrimitive.isString) {
        return avatar.asString
    }
    if (avatar.isJsonObject) {
        val obj = avatar.asJsonObject
        // Only the first urlList entry is used; an empty list falls through to null.
        if (obj.has("urlList")) {
            val urlList = obj.getAsJsonArray("urlList")
            if (urlList.size() > 0) return urlList[0].asString
        }
    }
    return null
}

// Avatar extension for AuthorInfo
fun AuthorInfo.getAvatarUrl(): String? {
    if (avatar == null) return null
    if (avatar.isJsonPrimitive && avatar.asJsonPrimitive.isString) {
        return avatar.asString
    }
    if (avatar.isJsonArray) {
        val arr = avatar.asJsonArray
        if (arr.size() > 0) return arr[0].asString
    }
    return null
}

/**
 * Base URL of the parse server and the user server (one server answers both APIs). It points at
 * the stub server on this machine; the system property qsy.baseUrl points it elsewhere.
 */
val BASE_URL: String = System.getProperty("qsy.baseUrl") ?: "http://127.0.0.1:8765/"

private val retrofit: Retrofit by lazy {
    val client = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor())
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    Retrofit.Builder().baseUrl(BASE_URL).client(client)
        .addConverterFactory(GsonConverterFactory.create()).build()
}

object RetrofitClient {
    val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }
}

object UserRetrofitClient {
    val apiService: UserApiService by lazy { retrofit.create(UserApiService::class.java) }
}
