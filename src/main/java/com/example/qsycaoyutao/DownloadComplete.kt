/*
 * Reports success to onResult with a fixed download-complete message.
 */
package com.example.qsycaoyutao

class DownloadComplete(private val onResult: (Boolean, String) -> Unit) {
    operator fun invoke() {
                onResult(true, "下载完成")
    }
}
