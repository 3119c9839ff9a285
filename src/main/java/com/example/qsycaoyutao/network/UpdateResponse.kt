/*
 * Describes an available update: version, download link, notes and whether it is forced.
 */
package com.example.qsycaoyutao.network

data class UpdateResponse(
    val success: Boolean,
    val version_code: Int,
    val version_name: String?,
    val download_url: String?,
    val update_description: String?,
    val force_update: Boolean? = false
)
