/*
 * Holds the signed-in user, VIP flag, WebDAV settings and download path as Compose state, so the
 * UI updates when they change. Each change is also written to the "user_prefs" SharedPreferences.
 * init must run first; until then prefs is null, every read and write of it is skipped, and the
 * state keeps its defaults. A per-user daily counter is kept in the same prefs, keyed by date.
 */
package com.example.qsycaoyutao

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UserManager {
    var currentUser by mutableStateOf<String?>(null)
    var isVip by mutableStateOf(false)

    var hasShownPopupAnnouncement by mutableStateOf(false)

    /**
     * Gives a year-month-day string in the device locale; the counter methods only test it for
     * equality with the stored one, so a new local day starts a fresh count.
     */
    private fun getTodayString(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    private const val PREF_NAME = "user_prefs"
    private const val KEY_USERNAME = "username"
    private const val KEY_IS_VIP = "is_vip"
    private const val KEY_WEBDAV_URL = "webdav_url"
    private const val KEY_WEBDAV_USER = "webdav_user"
    private const val KEY_WEBDAV_PASS = "webdav_pass"
    private const val KEY_USE_WEBDAV = "use_webdav"
    private const val KEY_DOWNLOAD_PATH = "download_path"

    var webDavUrl by mutableStateOf("")
    var webDavUsername by mutableStateOf("")
    var webDavPassword by mutableStateOf("")
    var useWebDav by mutableStateOf(false)
    var customDownloadPath by mutableStateOf("")

    var historyRefreshTrigger by mutableStateOf(0)

    /**
     * Null until init; because every access uses ?., calls made before init change only the
     * in-memory state.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Overwrites every state property from storage, falling back to null, false or empty when a
     * key is absent.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // 读取登录状态
        currentUser = prefs?.getString(KEY_USERNAME, null)
        isVip = prefs?.getBoolean(KEY_IS_VIP, false) ?: false

        // 读取 WebDAV 设置
        webDavUrl = prefs?.getString(KEY_WEBDAV_URL, "") ?: ""
        webDavUsername = prefs?.getString(KEY_WEBDAV_USER, "") ?: ""
        webDavPassword = prefs?.getString(KEY_WEBDAV_PASS, "") ?: ""
        useWebDav = prefs?.getBoolean(KEY_USE_WEBDAV, false) ?: false
        customDownloadPath = prefs?.getString(KEY_DOWNLOAD_PATH, "") ?: ""
    }

    /**
     * State is set first, then all four keys go through one editor; apply() writes asynchronously,
     * so the UI sees new values before the disk does.
     */
    fun saveWebDavSettings(url: String, user: String, pass: String, use: Boolean) {
        webDavUrl = url
        webDavUsername = user
        webDavPassword = pass
        useWebDav = use
        prefs?.edit()?.apply {
            putString(KEY_WEBDAV_URL, url)
            putString(KEY_WEBDAV_USER, user)
            putString(KEY_WEBDAV_PASS, pass)
            putBoolean(KEY_USE_WEBDAV, use)
            apply()
        }
    }

    fun saveDownloadPath(path: String) {
        customDownloadPath = path
        prefs?.edit()?.putString(KEY_DOWNLOAD_PATH, path)?.apply()
    }

    /**
     * Judged by the username alone; isVip is not consulted.
     */
    fun isLoggedIn(): Boolean = currentUser != null

    fun login(username: String, vipStatus: Boolean) {
        currentUser = username
        isVip = vipStatus
        // 永久保存到硬盘
        prefs?.edit()?.apply {
            putString(KEY_USERNAME, username)
            putBoolean(KEY_IS_VIP, vipStatus)
            apply()
        }
    }

    /**
     * Removes only the login keys; WebDAV settings, download path and per-user counters stay
     * stored.
     */
    fun logout() {
        currentUser = null
        isVip = false
        prefs?.edit()?.apply {
            remove(KEY_USERNAME)
            remove(KEY_IS_VIP)
            apply()
        }
    }

    // 获取今天该用户已经转换了多少个首页
    fun getTodayXhsHomepageCount(): Int {
        // With no user there is no key to read, so the count is zero.
        val user = currentUser ?: return 0
        val date = getTodayString()
        // Keys embed the username, so each account counts separately; a count from an earlier day
        // is ignored, not deleted.
        val keyDate = "xhs_home_limit_date_$user"
        val keyCount = "xhs_home_limit_count_$user"

        val savedDate = prefs?.getString(keyDate, null)
        if (savedDate != date) return 0

        return prefs?.getInt(keyCount, 0) ?: 0
    }

    // 消耗一次额度
    fun increaseTodayXhsHomepageCount() {
        // With no user, nothing is recorded.
        val user = currentUser ?: return
        val date = getTodayString()
        val keyDate = "xhs_home_limit_date_$user"
        val keyCount = "xhs_home_limit_count_$user"

        val savedDate = prefs?.getString(keyDate, null)
        // A missing or older date restarts at 0, so the first call on a new day stores today's
        // date with count 1.
        val count = if (savedDate == date) prefs?.getInt(keyCount, 0) ?: 0 else 0

        prefs?.edit()?.apply {
            putString(keyDate, date)
            putInt(keyCount, count + 1)
            apply()
        }
    }
}
