/*
 * Reads an avatar link from a Gson JSON field that may arrive as a plain string, an object holding
 * a urlList array, or a bare array, returning null otherwise.
 */
package com.example.qsycaoyutao.network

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
