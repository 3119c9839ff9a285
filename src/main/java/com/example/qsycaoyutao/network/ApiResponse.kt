/*
 * Models the JSON returned by both ApiService endpoints; every field is nullable so absent keys
 * come back as null, and has_more stays untyped.
 */
package com.example.qsycaoyutao.network

data class ApiResponse(
    val success: Boolean? = true,
    val media_type: String?,
    val items: List<MediaItem>?,
    val title: String?,
    val author: Author?,
    val cover_url: String?,
    val tips: String?,
    val current_max_cursor: String?,
    val has_more: Any?,
    val music: String?,
    val author_info: AuthorInfo?,
    val notes: List<Note>?,
    val msg: String?,
    val message: String?,
    val error: String?
)
