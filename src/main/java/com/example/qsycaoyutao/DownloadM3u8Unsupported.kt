/*
 * Reports a failed download with a fixed message for M3U8 streams.
 */
package com.example.qsycaoyutao

class DownloadM3u8Unsupported(private val onResult: (Boolean, String) -> Unit) {
    operator fun invoke() {
                onResult(false, "M3U8直播流不支持直接下载")
    }
}
