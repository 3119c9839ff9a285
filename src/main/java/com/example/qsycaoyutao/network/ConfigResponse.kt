package com.example.qsycaoyutao.network

// Config Data
data class ConfigResponse(
    val success: Boolean,
    val announcement: String?,
    val vip_required: Boolean?,
    val contact_info: String?,
    // Update Fields
    val version_code: Int?,
    val version_name: String?,
    val download_url: String?,
    val update_description: String?,
    val force_update: Boolean? = false,
    // Fields for Homepage Limit
    val xhs_homepage_limit_enabled: Boolean? = null,
    val xhs_homepage_daily_limit: Int? = null,
    // Popup Announcement
    val popup_announcement_enabled: Boolean? = null,
    val popup_announcement_text: String? = null
)
