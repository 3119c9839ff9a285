/*
 * Checks MainActivity start-up: the home screen with announcements from the user server, and the
 * update prompt. launchApp(showPopup = true) keeps the popup announcement for the first test. The
 * second test sets the installed versionCode to 0 through Robolectric, so the configured version
 * counts as newer.
 */
package com.example.qsycaoyutao

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import android.content.Context
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun close() = closeApps()

    @Test fun startShowsHomeWithConfigFromUserServer() {
        launchApp(showPopup = true)
        rule.onNodeWithText("分享链接").assertIsDisplayed()
        rule.onNodeWithText("解析").assertIsDisplayed()
        rule.waitForText("欢迎使用演示服务器")
        rule.waitForText("这是一条弹窗公告")
    }

    @Test fun newerVersionInConfigPromptsUpdate() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Has to run before launchApp so that the activity reads version 0.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 0
        launchApp()
        rule.waitForText("发现新版本")
        rule.onNodeWithText("稍后再说").performClick()
        // 稍后再说 dismisses the prompt.
        rule.onNodeWithText("发现新版本").assertDoesNotExist()
    }
}
