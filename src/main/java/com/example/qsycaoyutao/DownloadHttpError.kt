/*
 * Reports a failed download, putting the response's HTTP status code in the message.
 */
package com.example.qsycaoyutao

import okhttp3.Response

class DownloadHttpError(private val onResult: (Boolean, String) -> Unit, private val response: Response) {
    operator fun invoke() {
                    onResult(false, "下载失败: HTTP ${response.code}")
    }
}
