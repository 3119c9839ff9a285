/*
 * A suspending handler sends the entered username and password to the register or login endpoint,
 * chosen by isRegisterMode, and reports the outcome with a Toast. isLoading is raised first and
 * cleared in finally, so it resets after success, after a server rejection and after a thrown
 * exception.
 */
package com.example.qsycaoyutao.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.LoginRequest
import com.example.qsycaoyutao.network.UserRetrofitClient

// 处理登录/注册的方法
suspend fun loginOrRegister(
    context: Context,
    isLoading: MutableState<Boolean>,
    isRegisterMode: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    isLoading.value = true
    try {
        if (isRegisterMode.value) {
            val resp = UserRetrofitClient.apiService.register(
                LoginRequest(username.value, password.value)
            )
            if (resp.success) {
                Toast.makeText(context, "注册成功，请登录", Toast.LENGTH_SHORT).show()
                // A successful registration switches the form back to login mode. The user is not
                // logged in automatically.
                isRegisterMode.value = false
            } else {
                Toast.makeText(context, resp.message ?: "注册失败", Toast.LENGTH_SHORT).show()
            }
        } else {
            // The name checked by the server is the one logged in, even if the field changes meanwhile
            val name = username.value
            val resp = UserRetrofitClient.apiService.login(
                LoginRequest(name, password.value)
            )
            if (resp.success) {
                // A missing is_vip value counts as non-VIP.
                UserManager.login(name, resp.is_vip ?: false)
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, resp.message ?: "登录失败", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        // Any exception, not only a network failure, is reported here with its localized message.
        Toast.makeText(context, "网络错误: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
    } finally {
        isLoading.value = false
    }
}
