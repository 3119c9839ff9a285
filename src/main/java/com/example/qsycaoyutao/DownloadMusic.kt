/*
 * Starts a music download that goes either to a WebDav server or to local storage, depending on
 * UserManager.useWebDav. Both branches report progress into downloadProgress under downloadId. On
 * finish, both remove the track's entries from activeDownloads and downloadProgress, which are the
 * maps DownloadStatusIcon reads, and then show a result toast.
 */
package com.example.qsycaoyutao

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.qsycaoyutao.network.WebDavUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun downloadMusic(
    cleanUrl: String,
    fileName: String,
    context: Context,
    downloadProgress: SnapshotStateMap<Long, Float>,
    downloadId: Long,
    activeDownloads: SnapshotStateMap<String, Long>,
    scope: CoroutineScope
) {
    // Only the WebDav branch adds ".mp3" to fileName. The local branch passes the bare name
    // together with isAudio = true.
    if (UserManager.useWebDav) {
        WebDavUtils.downloadAndUploadToWebDav(
            url = cleanUrl,
            fileName = "$fileName.mp3",
            webDavUrl = UserManager.webDavUrl,
            username = UserManager.webDavUsername,
            password = UserManager.webDavPassword,
            onProgress = { progress -> downloadProgress[downloadId] = progress },
            onFinished = { success, msg ->
                activeDownloads.remove(cleanUrl)
                downloadProgress.remove(downloadId)
                scope.launch(Dispatchers.Main) {
                    // Both map entries are removed before the toast, so the status icon returns to
                    // the download glyph whatever the outcome. The toast runs on Dispatchers.Main
                    // because Toast must be shown from the main thread.
                    Toast.makeText(context, if (success) "音乐下载成功" else "下载失败: $msg", Toast.LENGTH_SHORT).show()
                }
            }
        )
    } else {
        downloadFile(
            context = context,
            url = cleanUrl,
            fileName = fileName,
            preferPrivateDir = false,
            onProgress = { downloadProgress[downloadId] = it },
            onFinished = { success, msg ->
                activeDownloads.remove(cleanUrl)
                downloadProgress.remove(downloadId)
                scope.launch(Dispatchers.Main) {
                    Toast.makeText(context, if (success) "音乐下载成功" else "下载失败: $msg", Toast.LENGTH_SHORT).show()
                }
            },
            isAudio = true
        )
    }
}
