/*
 * Builds a history entry from the parsed response and the current link, and sends it through the
 * user API. It then bumps the refresh trigger on the main thread. Any exception, including a
 * failed request, is caught and only printed, so callers never see a failure and the trigger stays
 * unchanged.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.MutableState
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.HistoryRequest
import com.example.qsycaoyutao.network.UserRetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 登录用户：提交最近解析历史到后端，成功后在主线程递增历史刷新触发器。
 */
internal suspend fun recordHistory(
    response: ApiResponse,
    currentUser: String,
    currentUrl: String,
    isHomePageMode: MutableState<Boolean>
) {
    try {
        // 1. 确定标题
        // 如果是主页模式，优先取作者昵称；否则取视频标题
        val title = if (isHomePageMode.value) {
            // The author nickname comes from author first, then author_info; if both are null, the
            // title is Unknown Author.
            response.author?.nickname ?: response.author_info?.nickname ?: "Unknown Author"
        } else {
            response.title ?: "Unknown Title"
        }
        
        // 2. 确定内容类型
        // 如果是主页模式，标记为 homepage；否则标记为 video
        val contentType = if (isHomePageMode.value) "homepage" else "video"

        // 3. 构造请求对象
        val historyReq = HistoryRequest(currentUser, currentUrl, title, contentType)
        
        // 4. 发送请求
        UserRetrofitClient.apiService.addHistory(historyReq)
        
        withContext(Dispatchers.Main) {
            bumpHistoryRefreshTrigger()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
