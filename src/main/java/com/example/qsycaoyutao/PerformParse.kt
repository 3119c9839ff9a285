/*
 * Parses a link through the parse server: a single work with parseVideo, or an author's home page
 * with parseHomePage (which needs a logged-in user and counts against the xhs home-page daily
 * limit). The result, or the error, lands in the screen's state holders.
 */
package com.example.qsycaoyutao

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** An author's home page rather than a single work. */
internal fun isHomePageUrl(url: String): Boolean = url.contains("/user/")

/**
 * Any link that contains either marker anywhere in the string counts as xhs, including text in the
 * query.
 */
internal fun isXhsUrl(url: String): Boolean = url.contains("xiaohongshu") || url.contains("xhslink")

/** has_more arrives as a boolean or a number. */
internal fun ApiResponse.hasMore(): Boolean = when (val more = has_more) {
    is Boolean -> more
    is Number -> more.toInt() != 0
    is String -> more == "true" || more == "1"
    else -> false
}

/**
 * The checks run in order, and each failure returns before any request: a blank link, a home page
 * without login, then the xhs daily limit used up. The request then runs in scope. Screen state
 * changes only when the server does not report failure, so an error keeps the previous result on
 * screen.
 */
internal fun performParse(
    context: Context,
    onNavigateToProfile: () -> Unit,
    downloadProgress: SnapshotStateMap<Long, Float>,
    activeDownloads: SnapshotStateMap<String, Long>,
    scope: CoroutineScope,
    isHomePageModeState: MutableState<Boolean>,
    inputUrlState: MutableState<String>,
    currentParsedUrlState: MutableState<String>,
    apiResponseState: MutableState<ApiResponse?>,
    selectedNoteIndexState: MutableState<Int?>,
    errorMsgState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    xhsLimitEnabledState: MutableState<Boolean>,
    xhsDailyLimitState: MutableIntState,
    url: String,
    type: String? = null
) {
    val link = url.trim()
    if (link.isBlank()) {
        errorMsgState.value = "请输入或粘贴链接"
        Toast.makeText(context, "请输入或粘贴链接", Toast.LENGTH_SHORT).show()
        return
    }
    // Puts the trimmed link back in the field, even when a later check refuses it.
    inputUrlState.value = link
    // A type of "homepage" forces the home-page path for links that lack "/user/".
    val homePage = type == "homepage" || isHomePageUrl(link)
    if (homePage && !UserManager.isLoggedIn()) {
        Toast.makeText(context, "解析主页需要先登录", Toast.LENGTH_SHORT).show()
        onNavigateToProfile()
        return
    }
    // Counts only for xhs home pages with the limit on. With a limit of 3 and 3 parses today, the
    // parse is refused; the count grows only after a successful parse.
    val limited = homePage && xhsLimitEnabledState.value && isXhsUrl(link)
    if (limited && UserManager.getTodayXhsHomepageCount() >= xhsDailyLimitState.intValue) {
        errorMsgState.value = "今日主页解析次数已用完 (${xhsDailyLimitState.intValue} 次)"
        return
    }
    errorMsgState.value = ""
    isLoadingState.value = true
    // Runs on Main because it writes Compose state; Retrofit's suspend calls leave the main thread
    // for the network.
    scope.launch(Dispatchers.Main) {
        try {
            val response = if (homePage) {
                RetrofitClient.apiService.parseHomePage(link)
            } else {
                RetrofitClient.apiService.parseVideo(link)
            }
            if (response.success == false) {
                errorMsgState.value = response.msg ?: response.message ?: response.error ?: "解析失败"
                return@launch
            }
            isHomePageModeState.value = homePage
            apiResponseState.value = response
            selectedNoteIndexState.value = null
            // Progress from the previous result is dropped; running downloads still call their
            // callbacks, which remove only their own keys.
            downloadProgress.clear()
            activeDownloads.clear()
            currentParsedUrlState.value = link
            // The daily count grows only for a limited parse that succeeded, so a failed request
            // uses none of the limit.
            if (limited) UserManager.increaseTodayXhsHomepageCount()
            parseSuccessToast(context, response)
            // History is written in its own coroutine, and only with a signed-in user, so it does
            // not hold back the finally that clears loading.
            UserManager.currentUser?.let { user -> scope.launch { recordHistory(response, user, link, isHomePageModeState) } }
        } catch (e: Exception) {
            errorMsgState.value = "解析失败: ${e.localizedMessage}"
        } finally {
            isLoadingState.value = false
        }
    }
}
