/*
 * Reports failure to onResult, appending the exception's localized message, which may be null.
 */
package com.example.qsycaoyutao

class DownloadException(private val onResult: (Boolean, String) -> Unit, private val e: Exception) {
    operator fun invoke() {
                onResult(false, "下载出错: ${e.localizedMessage}")
    }
}
