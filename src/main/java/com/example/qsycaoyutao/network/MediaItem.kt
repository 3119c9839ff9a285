/*
 * One media entry of a parsed work: its link, type (image, video, ...), and the work's title and
 * cover.
 */
package com.example.qsycaoyutao.network

data class MediaItem(
    val url: String,
    val thumbnail: String? = null,
    val type: String?,
    val title: String?,
    val cover_url: String?
)
