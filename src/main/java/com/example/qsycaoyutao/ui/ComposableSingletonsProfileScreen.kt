/*
 * Keeps a fixed set of composable lambdas as fields of one singleton object, so each is created
 * once, when the object is first accessed, and the same instance is reused after that. Most fields
 * take their value from a matching helper function. The last labels are written inline as plain
 * Text calls.
 */
package com.example.qsycaoyutao.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

object ComposableSingletonsProfileScreen {
    /**
     * The RowScope receiver means this body can only be placed in a row-shaped slot, where
     * row-only modifiers such as weight are available.
     */
    internal val historyButtonLabel: @Composable (RowScope.() -> Unit) = historyButtonLabelBlock()

    /**
     * This field has no receiver, so it fits any plain composable slot, unlike the RowScope
     * fields.
     */
    internal val profileTitle: @Composable () -> Unit = profileTitleBlock()

    internal val webDavButtonLabel: @Composable (RowScope.() -> Unit) = webDavButtonLabelBlock()

    internal val downloadPathButtonLabel: @Composable (RowScope.() -> Unit) = downloadPathButtonLabelBlock()

    internal val webDavCancelLabel: @Composable (RowScope.() -> Unit) = webDavCancelLabelBlock()

    internal val webDavDialogTitle: @Composable () -> Unit = webDavDialogTitleBlock()

    internal val webDavUrlLabel: @Composable () -> Unit = webDavUrlLabelBlock()

    internal val usernameLabel: @Composable () -> Unit = usernameLabelBlock()

    internal val passwordLabel: @Composable () -> Unit = passwordLabelBlock()

    internal val downloadPathDialogTitle: @Composable () -> Unit = downloadPathDialogTitleBlock()

    internal val downloadPathFieldLabel: @Composable () -> Unit = downloadPathFieldLabelBlock()

    internal val downloadPathSaveLabel: @Composable (RowScope.() -> Unit) = downloadPathSaveLabelBlock()

    internal val downloadPathCancelLabel: @Composable (RowScope.() -> Unit) = downloadPathCancelLabelBlock()

    internal val contactOkLabel: @Composable (RowScope.() -> Unit) = contactOkLabelBlock()

    /**
     * Row label reading "Contact author". Unlike most fields here, its body is written in place
     * rather than taken from a helper.
     */
    internal val contactButtonLabel: @Composable RowScope.() -> Unit = @Composable { Text("联系作者") }

    /**
     * Row label reading "Share with friends".
     */
    internal val shareButtonLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "分享好友") }

    /**
     * Row label reading "Log out". It only shows text, and any click behaviour must come from the
     * enclosing component.
     */
    internal val logoutButtonLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "退出登录") }

    internal val contactDialogTitle: @Composable () -> Unit = contactDialogTitleBlock()

    internal val topBar: @Composable () -> Unit = topBarBlock()
}

internal fun historyButtonLabelBlock(): @Composable (RowScope.() -> Unit) = { Text("解析历史") }

internal fun profileTitleBlock(): @Composable () -> Unit = { Text("个人中心") }

internal fun webDavButtonLabelBlock(): @Composable (RowScope.() -> Unit) = { Text("WebDAV 设置") }

internal fun downloadPathButtonLabelBlock(): @Composable (RowScope.() -> Unit) = { Text("下载路径") }

internal fun webDavCancelLabelBlock(): @Composable (RowScope.() -> Unit) = { Text("取消") }

internal fun webDavDialogTitleBlock(): @Composable () -> Unit = { Text("WebDAV 设置") }

internal fun webDavUrlLabelBlock(): @Composable () -> Unit = { Text("WebDAV 地址") }

internal fun usernameLabelBlock(): @Composable () -> Unit = { Text("用户名") }

internal fun passwordLabelBlock(): @Composable () -> Unit = { Text("密码") }

internal fun downloadPathDialogTitleBlock(): @Composable () -> Unit = { Text("下载路径") }

internal fun downloadPathFieldLabelBlock(): @Composable () -> Unit = { Text("保存目录（留空用系统下载目录）") }

internal fun downloadPathSaveLabelBlock(): @Composable (RowScope.() -> Unit) = { Text("保存") }

internal fun downloadPathCancelLabelBlock(): @Composable (RowScope.() -> Unit) = { Text("取消") }

internal fun contactOkLabelBlock(): @Composable (RowScope.() -> Unit) = { Text("确定") }

internal fun contactDialogTitleBlock(): @Composable () -> Unit = { Text("联系作者") }

@OptIn(ExperimentalMaterial3Api::class)
internal fun topBarBlock(): @Composable () -> Unit = { TopAppBar(title = ComposableSingletonsProfileScreen.profileTitle) }
