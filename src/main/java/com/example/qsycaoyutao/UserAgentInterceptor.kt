/*
 * Sets a fixed desktop browser User-Agent on every outgoing OkHttp request, adds a matching
 * Referer for some sites, then passes the request down the chain.
 */
package com.example.qsycaoyutao

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val url = originalRequest.url.toString()
        val requestBuilder = originalRequest.newBuilder()
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36")

        // The match is a case-insensitive substring test on the whole URL, so the first branch
        // wins when both names appear; other URLs get no Referer.
        if (url.contains("weibo", ignoreCase = true)) {
            requestBuilder.header("Referer", "https://weibo.com/")
        } else if (url.contains("douyin", ignoreCase = true)) {
            requestBuilder.header("Referer", "https://www.douyin.com/")
        }
        
        return chain.proceed(requestBuilder.build())
    }
}
