/*
 * Saves media to storage. downloadFile streams one link into the custom download folder, the
 * public Downloads (or Music) folder, or the app's own folder, reporting progress as it goes and
 * the result on the main thread. startBatchDownload saves a list of items, each to local storage
 * or to WebDAV, named by its place in the list the screen shows, and keeps the batch counters and
 * the per-item progress maps up to date.
 */
package com.example.qsycaoyutao

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.core.content.ContextCompat
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.MediaItem
import com.example.qsycaoyutao.network.WebDavUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.File

internal val downloadClient = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor()).build()

/** Streams a response body into a file, reporting the fraction written when the length is known. */
internal fun ResponseBody.writeTo(file: File, onProgress: (Float) -> Unit) {
    val total = contentLength()
    var done = 0L
    file.outputStream().use { out ->
        byteStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                done += n
                if (total > 0) onProgress(done.toFloat() / total)
            }
        }
    }
}

suspend fun downloadFile(
    context: Context,
    url: String,
    fileName: String,
    preferPrivateDir: Boolean,
    onProgress: (Float) -> Unit,
    onFinished: (Boolean, String) -> Unit,
    isAudio: Boolean = false
) {
    val report: () -> Unit = withContext(Dispatchers.IO) {
        if (url.contains(".m3u8", ignoreCase = true)) return@withContext DownloadM3u8Unsupported(onFinished)::invoke
        try {
            downloadClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@withContext DownloadHttpError(onFinished, response)::invoke
                val type = if (isAudio) Environment.DIRECTORY_MUSIC else Environment.DIRECTORY_DOWNLOADS
                val dir = when {
                    UserManager.customDownloadPath.isNotBlank() -> File(UserManager.customDownloadPath)
                    preferPrivateDir -> context.getExternalFilesDir(type) ?: context.filesDir
                    else -> Environment.getExternalStoragePublicDirectory(type)
                }
                val name = if (isAudio) "$fileName.mp3" else fileName
                var file = File(dir, name)
                if (!(dir.isDirectory || dir.mkdirs())) {
                    return@withContext DownloadCannotCreate(onFinished)::invoke
                }
                // A name that an earlier download holds gets a number, so no saved file is written over
                var copy = 0
                while (!file.createNewFile()) file = File(dir, "${name.substringBeforeLast('.')}(${++copy}).${name.substringAfterLast('.')}")
                response.body!!.writeTo(file, onProgress)
                DownloadComplete(onFinished)::invoke
            }
        } catch (e: Exception) {
            DownloadException(onFinished, e)::invoke
        }
    }
    withContext(Dispatchers.Main) { report() }
}

internal fun startBatchDownload(
    context: Context,
    onNavigateToProfile: () -> Unit,
    activeDownloads: SnapshotStateMap<String, Long>,
    batchDownloadTotal: MutableIntState,
    batchDownloadCompleted: MutableIntState,
    batchDownloadSuccess: MutableIntState,
    batchDownloadFailed: MutableIntState,
    showBatchDownloadDialog: MutableState<Boolean>,
    batchDownloadProgress: SnapshotStateMap<Long, Float>,
    scope: CoroutineScope,
    apiResponse: MutableState<ApiResponse?>,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    mediaItems: List<MediaItem>,
    title: String,
    shownItems: List<MediaItem> = mediaItems
) {
    if (!UserManager.isLoggedIn()) {
        Toast.makeText(context, "请先登录后再下载", Toast.LENGTH_SHORT).show()
        onNavigateToProfile()
        return
    }
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !UserManager.useWebDav &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    ) {
        permissionLauncher.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
        return
    }
    // A download started while a batch still runs adds to its counts instead of restarting them
    if (batchDownloadCompleted.intValue >= batchDownloadTotal.intValue) {
        batchDownloadTotal.intValue = 0
        batchDownloadCompleted.intValue = 0
        batchDownloadSuccess.intValue = 0
        batchDownloadFailed.intValue = 0
    }
    batchDownloadTotal.intValue += mediaItems.size
    showBatchDownloadDialog.value = true
    mediaItems.forEachIndexed { index, item ->
        val cleanUrl = item.url.replace("`", "").trim()
        val id = System.nanoTime()
        activeDownloads[cleanUrl] = id
        batchDownloadProgress[id] = 0f
        // The same rule as the grid's: an untagged item in a video response is a video
        val extension = if (item.type == "video" || isVideoUrl(cleanUrl) ||
            (apiResponse.value?.media_type == "video" && item.type != "image")) "mp4" else "jpg"
        // Named after the note (or the work) and numbered by the item's place in the shown list
        val baseName = (item.title ?: title).replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_").take(50)
        val number = shownItems.indexOf(item).takeIf { it >= 0 } ?: index
        val fileName = "${baseName}_${number + 1}.$extension"
        val onProgress: (Float) -> Unit = { batchDownloadProgress[id] = it }
        val onFinished: (Boolean, String) -> Unit = { success, _ ->
            if (success) batchDownloadSuccess.intValue++ else batchDownloadFailed.intValue++
            batchDownloadCompleted.intValue++
            activeDownloads.remove(cleanUrl)
            batchDownloadProgress.remove(id)
        }
        scope.launch {
            if (UserManager.useWebDav) {
                WebDavUtils.downloadAndUploadToWebDav(
                    cleanUrl, fileName, UserManager.webDavUrl, UserManager.webDavUsername,
                    UserManager.webDavPassword, onProgress, onFinished
                )
            } else {
                downloadFile(context, cleanUrl, fileName, false, onProgress, onFinished)
            }
        }
    }
}
