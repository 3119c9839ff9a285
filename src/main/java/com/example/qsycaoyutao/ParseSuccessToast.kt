/*
 * Shows a short toast that reports how many entries the parsed response holds, counting
 * response.items; an empty list shows zero.
 */
package com.example.qsycaoyutao

import android.content.Context
import android.widget.Toast
import com.example.qsycaoyutao.network.ApiResponse

/** 在主线程弹出解析成功提示。 */
internal suspend fun parseSuccessToast(
    appContext: Context,
    response: ApiResponse
) {
    Toast.makeText(
        appContext,
        "解析成功: ${response.items?.size ?: 0} 个内容",
        Toast.LENGTH_SHORT
    ).show()
}
