/*
 * A Compose button saves the WebDAV settings through UserManager and then tests the connection in
 * the caller's coroutine scope. Every value it reads or writes is a MutableState owned by the
 * caller, so the surrounding form, status text and dialog see its changes directly.
 * isWebDavChecking both disables the button and switches its label while a test runs.
 */
package com.example.qsycaoyutao.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.WebDavUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 保存并测试连接按钮组件
class SaveAndTestButton(
    private val context: Context,
    private val scope: CoroutineScope,
    private val isWebDavChecking: MutableState<Boolean>,
    private val wdUrl: MutableState<String>,
    private val wdUsername: MutableState<String>,
    private val wdPassword: MutableState<String>,
    private val wdEnabled: MutableState<Boolean>,
    private val webDavStatus: MutableState<String>,
    private val showWebDavDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                if (wdUrl.value.isBlank()) {
                    Toast.makeText(context, "请填写 WebDAV 地址", Toast.LENGTH_SHORT).show()
                    // A blank or whitespace-only address stops here, so nothing is saved or
                    // tested.
                    return@Button
                }
                UserManager.saveWebDavSettings(wdUrl.value, wdUsername.value, wdPassword.value, wdEnabled.value)
                scope.launch {
                    // The settings are already saved at this point, so they stay saved even if the
                    // test fails. Setting this flag first disables the button, which blocks a
                    // second test from a repeated tap.
                    isWebDavChecking.value = true
                    webDavStatus.value = "正在测试连接..."
                    WebDavUtils.testConnection(wdUrl.value, wdUsername.value, wdPassword.value) { success, message ->
                        isWebDavChecking.value = false
                        webDavStatus.value = message
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        // The dialog closes only on success. On failure it stays open, and the
                        // message remains in webDavStatus.
                        if (success) showWebDavDialog.value = false
                    }
                }
            },
            enabled = !isWebDavChecking.value
        ) { Text(if (isWebDavChecking.value) "测试中..." else "保存并测试连接") }
    }
}
