/*
 * WebDAV transfers over OkHttp: a file is downloaded from its link with progress and PUT under the
 * WebDAV folder with basic auth; a PROPFIND on the folder tests the address and the login. The
 * network work runs on Dispatchers.IO; the callbacks run on the main thread.
 */
package com.example.qsycaoyutao.network

import com.example.qsycaoyutao.downloadClient
import com.example.qsycaoyutao.writeTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.net.URLEncoder

object WebDavUtils {
    suspend fun downloadAndUploadToWebDav(
        url: String,
        fileName: String,
        webDavUrl: String,
        username: String,
        password: String,
        onProgress: (Float) -> Unit,
        onFinished: (Boolean, String) -> Unit
    ) {
        // Download and upload share one IO block that yields a (success, message) pair; the early
        // return is labelled with withContext, so it ends only this block and the result still
        // reaches onFinished.
        val (success, message) = withContext(Dispatchers.IO) {
            // The downloaded bytes go through this temp file, which the finally deletes on
            // success, failure and exception alike.
            val temp = File.createTempFile("webdav", null)
            try {
                downloadClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) return@withContext false to "下载失败: HTTP ${response.code}"
                    // Download progress is scaled into 0 to 0.9, leaving the rest for the upload:
                    // half downloaded reports 0.45, and 1 is sent only after a successful PUT.
                    response.body!!.writeTo(temp) { onProgress(it * 0.9f) }
                }
                // URLEncoder writes spaces as "+", so they are turned into "%20": "my clip.mp4"
                // becomes "my%20clip.mp4"; a real plus was already encoded as "%2B" and is
                // untouched; trimEnd stops a double slash.
                val target = webDavUrl.trimEnd('/') + "/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")
                val put = Request.Builder().url(target)
                    .header("Authorization", Credentials.basic(username, password))
                    .put(temp.asRequestBody()).build()
                downloadClient.newCall(put).execute().use { response ->
                    if (response.isSuccessful) {
                        onProgress(1f)
                        true to "已上传到 WebDAV"
                    } else {
                        false to "上传失败: HTTP ${response.code}"
                    }
                }
            } catch (e: Exception) {
                // Any exception from the download, the write or the PUT becomes a false result
                // instead of leaving this function.
                false to "上传出错: ${e.localizedMessage}"
            } finally {
                temp.delete()
            }
        }
        // The result is handed over on the main thread, so the callback may update UI state.
        withContext(Dispatchers.Main) { onFinished(success, message) }
    }

    suspend fun testConnection(url: String, username: String, password: String, callback: (Boolean, String) -> Unit) {
        val (success, message) = withContext(Dispatchers.IO) {
            try {
                // A trailing slash makes the request target the folder itself, and Depth 0 asks
                // about that folder only, not its contents.
                val request = Request.Builder().url(url.trimEnd('/') + "/")
                    .header("Authorization", Credentials.basic(username, password))
                    .header("Depth", "0")
                    .method("PROPFIND", "".toRequestBody()).build()
                downloadClient.newCall(request).execute().use { response ->
                    when {
                        response.isSuccessful -> true to "连接成功"
                        // 401 gets its own message so wrong credentials are told apart from other
                        // failures, such as a 404 for a wrong folder path.
                        response.code == 401 -> false to "认证失败，请检查用户名和密码"
                        else -> false to "连接失败: HTTP ${response.code}"
                    }
                }
            } catch (e: Exception) {
                false to "无法连接服务器: ${e.localizedMessage}"
            }
        }
        withContext(Dispatchers.Main) { callback(success, message) }
    }
}
