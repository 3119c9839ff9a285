/*
 * Author name plus avatar, which stays raw JSON to accept any shape.
 */
package com.example.qsycaoyutao.network

import com.google.gson.JsonElement

data class AuthorInfo(
    val nickname: String?,
    val avatar: JsonElement?
)
