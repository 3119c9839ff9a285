/*
 * Shows a short toast saying whether saving music succeeded, with msg appended only on failure.
 */
package com.example.qsycaoyutao

import android.content.Context
import android.widget.Toast

internal fun showSaveResultToast(context: Context, success: Boolean, msg: String) {
    if (success) {
        Toast.makeText(context, "音乐保存成功", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "保存失败: $msg", Toast.LENGTH_SHORT).show()
    }
}
