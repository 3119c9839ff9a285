/*
 * Author of a single work; the avatar stays raw JSON (a string or an object with urlList).
 */
package com.example.qsycaoyutao.network

import com.google.gson.JsonElement

data class Author(
    val nickname: String?,
    val avatar: JsonElement?
)
