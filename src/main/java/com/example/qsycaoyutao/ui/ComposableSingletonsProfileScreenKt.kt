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

object `ComposableSingletons$ProfileScreenKt` {
    /**
     * The RowScope receiver means this body can only be placed in a row-shaped slot, where
     * row-only modifiers such as weight are available.
     */
    internal val `lambda_1`: @Composable (RowScope.() -> Unit) = profileScreenLambda1()

    /**
     * This field has no receiver, so it fits any plain composable slot, unlike the RowScope
     * fields.
     */
    internal val `lambda_2`: @Composable () -> Unit = profileScreenLambda2()

    internal val `lambda_3`: @Composable (RowScope.() -> Unit) = profileScreenLambda3()

    internal val `lambda_4`: @Composable (RowScope.() -> Unit) = profileScreenLambda4()

    internal val `lambda_5`: @Composable (RowScope.() -> Unit) = profileScreenLambda5()

    internal val `lambda_6`: @Composable () -> Unit = profileScreenLambda6()

    internal val `lambda_7`: @Composable () -> Unit = profileScreenLambda7()

    internal val `lambda_8`: @Composable () -> Unit = profileScreenLambda8()

    internal val `lambda_9`: @Composable () -> Unit = profileScreenLambda9()

    internal val `lambda_10`: @Composable () -> Unit = profileScreenLambda10()

    internal val `lambda_11`: @Composable () -> Unit = profileScreenLambda11()

    internal val `lambda_12`: @Composable (RowScope.() -> Unit) = profileScreenLambda12()

    internal val `lambda_13`: @Composable (RowScope.() -> Unit) = profileScreenLambda13()

    internal val `lambda_14`: @Composable (RowScope.() -> Unit) = profileScreenLambda14()

    /**
     * Row label reading "Contact author". Unlike most fields here, its body is written in place
     * rather than taken from a helper.
     */
    internal val `lambda_15`: @Composable RowScope.() -> Unit = @Composable { Text("联系作者") }

    /**
     * Row label reading "Share with friends".
     */
    internal val `lambda_16`: @Composable RowScope.() -> Unit = @Composable { Text(text = "分享好友") }

    /**
     * Row label reading "Log out". It only shows text, and any click behaviour must come from the
     * enclosing component.
     */
    internal val `lambda_17`: @Composable RowScope.() -> Unit = @Composable { Text(text = "退出登录") }

    internal val `lambda_18`: @Composable () -> Unit = profileScreenLambda18()

    internal val `lambda_19`: @Composable () -> Unit = profileScreenLambda19()
}

internal fun profileScreenLambda1(): @Composable (RowScope.() -> Unit) = { Text("解析历史") }

internal fun profileScreenLambda2(): @Composable () -> Unit = { Text("个人中心") }

internal fun profileScreenLambda3(): @Composable (RowScope.() -> Unit) = { Text("WebDAV 设置") }

internal fun profileScreenLambda4(): @Composable (RowScope.() -> Unit) = { Text("下载路径") }

internal fun profileScreenLambda5(): @Composable (RowScope.() -> Unit) = { Text("取消") }

internal fun profileScreenLambda6(): @Composable () -> Unit = { Text("WebDAV 设置") }

internal fun profileScreenLambda7(): @Composable () -> Unit = { Text("WebDAV 地址") }

internal fun profileScreenLambda8(): @Composable () -> Unit = { Text("用户名") }

internal fun profileScreenLambda9(): @Composable () -> Unit = { Text("密码") }

internal fun profileScreenLambda10(): @Composable () -> Unit = { Text("下载路径") }

internal fun profileScreenLambda11(): @Composable () -> Unit = { Text("保存目录（留空用系统下载目录）") }

internal fun profileScreenLambda12(): @Composable (RowScope.() -> Unit) = { Text("保存") }

internal fun profileScreenLambda13(): @Composable (RowScope.() -> Unit) = { Text("取消") }

internal fun profileScreenLambda14(): @Composable (RowScope.() -> Unit) = { Text("确定") }

internal fun profileScreenLambda18(): @Composable () -> Unit = { Text("联系作者") }

@OptIn(ExperimentalMaterial3Api::class)
internal fun profileScreenLambda19(): @Composable () -> Unit = { TopAppBar(title = `ComposableSingletons$ProfileScreenKt`.lambda_2) }
