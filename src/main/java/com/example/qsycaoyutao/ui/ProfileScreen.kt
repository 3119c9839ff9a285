/*
 * The Profile screen. Logged out, it shows a login form that switches to registering; logged in,
 * the user and VIP state, and buttons for the parse history, the WebDAV settings, the download
 * path, the contact info from the config, sharing the app and logging out. Fixed slot contents
 * come from ComposableSingletonsProfileScreen.
 */
package com.example.qsycaoyutao.ui

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.qsycaoyutao.R
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.UserRetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ProfileScreen(onHistoryClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The slot lambdas come from one singleton, so the same instances are passed on every
    // recomposition.
    val slots = ComposableSingletonsProfileScreen
    // Username and password are shared by the login and register modes, so switching mode keeps
    // what was typed.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val isRegisterMode = remember { mutableStateOf(false) }
    // True while a login or register call runs; it disables the submit button.
    val isLoading = remember { mutableStateOf(false) }
    val showWebDavDialog = remember { mutableStateOf(false) }
    val showPathDialog = remember { mutableStateOf(false) }
    // A non-null value doubles as the flag that shows the contact dialog at the end of this
    // function.
    val contactInfo = remember { mutableStateOf<String?>(null) }

    Scaffold(topBar = slots.topBar) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The branch depends only on whether UserManager reports a current user.
            val user = UserManager.currentUser
            if (user == null) {
                OutlinedTextField(
                    value = username.value,
                    onValueChange = { username.value = it },
                    label = slots.usernameLabel,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = slots.passwordLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth()
                )
                // The state holders are passed whole rather than their values, so loginOrRegister
                // can read the fields and update the loading and mode state.
                Button(
                    onClick = { scope.launch(Dispatchers.Main) { loginOrRegister(context, isLoading, isRegisterMode, username, password) } },
                    enabled = !isLoading.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(if (isRegisterMode.value) "注册" else "登录") }
                // Toggling changes only the mode and the labels, not the entered text.
                TextButton(onClick = { isRegisterMode.value = !isRegisterMode.value }) {
                    Text(if (isRegisterMode.value) "已有账号？去登录" else "没有账号？去注册")
                }
            } else {
                Text("用户: $user", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // VIP state is read from UserManager on each composition and sets both the label
                // and its color.
                Text(
                    if (UserManager.isVip) "VIP 会员" else "普通用户（非 VIP）",
                    color = if (UserManager.isVip) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                )
                Button(onClick = onHistoryClick, modifier = Modifier.fillMaxWidth(), content = slots.historyButtonLabel)
                Button(onClick = { showWebDavDialog.value = true }, modifier = Modifier.fillMaxWidth(), content = slots.webDavButtonLabel)
                Button(onClick = { showPathDialog.value = true }, modifier = Modifier.fillMaxWidth(), content = slots.downloadPathButtonLabel)
                // The config is fetched on each press; the contact text, a fallback when
                // contact_info is null, or the error text is stored in contactInfo, which opens
                // the dialog.
                OutlinedButton(
                    onClick = {
                        scope.launch(Dispatchers.Main) {
                            contactInfo.value = try {
                                UserRetrofitClient.apiService.getConfig().contact_info ?: "暂无联系方式"
                            } catch (e: Exception) {
                                "网络错误: ${e.localizedMessage}"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = slots.contactButtonLabel
                )
                // A plain-text ACTION_SEND goes through a chooser, and its message includes the
                // app name from resources.
                OutlinedButton(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "推荐你使用「${context.getString(R.string.app_name)}」，粘贴链接即可解析下载")
                        context.startActivity(Intent.createChooser(send, "分享好友"))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = slots.shareButtonLabel
                )
                // The screen returns to the login form only once UserManager.currentUser reads
                // null on a later composition.
                Button(
                    onClick = { UserManager.logout() },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    modifier = Modifier.fillMaxWidth(),
                    content = slots.logoutButtonLabel
                )
            }
        }
    }

    // The field states are remembered inside this if, so they are created when the dialog opens
    // and dropped when it closes; reopening reloads the stored values and drops unsaved edits.
    if (showWebDavDialog.value) {
        val wdUrl = remember { mutableStateOf(UserManager.webDavUrl) }
        val wdUsername = remember { mutableStateOf(UserManager.webDavUsername) }
        val wdPassword = remember { mutableStateOf(UserManager.webDavPassword) }
        val wdEnabled = remember { mutableStateOf(UserManager.useWebDav) }
        val webDavStatus = remember { mutableStateOf("") }
        val isWebDavChecking = remember { mutableStateOf(false) }
        // SaveAndTestButton returns a composable that is called at once; it gets the field states,
        // the status text and the dialog flag to read and update them.
        AlertDialog(
            onDismissRequest = { showWebDavDialog.value = false },
            confirmButton = {
                SaveAndTestButton(
                    context, scope, isWebDavChecking, wdUrl, wdUsername, wdPassword, wdEnabled, webDavStatus, showWebDavDialog
                )()
            },
            dismissButton = { TextButton(onClick = { showWebDavDialog.value = false }, content = slots.webDavCancelLabel) },
            title = slots.webDavDialogTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(wdUrl.value, { wdUrl.value = it }, label = slots.webDavUrlLabel, singleLine = true)
                    OutlinedTextField(wdUsername.value, { wdUsername.value = it }, label = slots.usernameLabel, singleLine = true)
                    OutlinedTextField(
                        wdPassword.value, { wdPassword.value = it }, label = slots.passwordLabel, singleLine = true,
                        visualTransformation = PasswordVisualTransformation()
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The switch changes only the local copy until it is saved.
                        Switch(checked = wdEnabled.value, onCheckedChange = { wdEnabled.value = it })
                        Text("下载到 WebDAV", modifier = Modifier.padding(start = 8.dp))
                    }
                    // The status line is shown only once there is something to report.
                    if (webDavStatus.value.isNotEmpty()) Text(webDavStatus.value, style = MaterialTheme.typography.bodySmall)
                }
            }
        )
    }

    if (showPathDialog.value) {
        // Like the WebDAV fields, this copy is remembered only while the dialog is open and starts
        // from the stored path each time.
        val path = remember { mutableStateOf(UserManager.customDownloadPath) }
        AlertDialog(
            onDismissRequest = { showPathDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        UserManager.saveDownloadPath(path.value.trim())
                        showPathDialog.value = false
                        Toast.makeText(context, "下载路径已保存", Toast.LENGTH_SHORT).show()
                    },
                    content = slots.downloadPathSaveLabel
                )
            },
            dismissButton = { TextButton(onClick = { showPathDialog.value = false }, content = slots.downloadPathCancelLabel) },
            title = slots.downloadPathDialogTitle,
            text = { OutlinedTextField(path.value, { path.value = it }, label = slots.downloadPathFieldLabel, singleLine = true) }
        )
    }

    // The dialog shows while contactInfo holds text, and both OK and dismissal set it back to
    // null.
    contactInfo.value?.let { info ->
        AlertDialog(
            onDismissRequest = { contactInfo.value = null },
            confirmButton = { TextButton(onClick = { contactInfo.value = null }, content = slots.contactOkLabel) },
            title = slots.contactDialogTitle,
            text = { Text(info) }
        )
    }
}
