/*
 * Reports failure to onResult with a fixed cannot-create-file message.
 */
package com.example.qsycaoyutao

class DownloadCannotCreate(private val onResult: (Boolean, String) -> Unit) {
    operator fun invoke() {
                    onResult(false, "无法创建文件")
    }
}
