/*
 * Tests the profile screen: registering and logging in through the form, refusing a taken name and
 * a wrong password, WebDAV settings, parse history, and the contact and share entries. Names are
 * built from System.nanoTime, so each run registers new users on the user server; loginOnStub does
 * the same without the UI. Outcomes are read from toasts, visible texts and UserManager fields.
 * Robolectric's shadow application records the share intent that was started.
 */
package com.example.qsycaoyutao

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun close() = closeApps()

    private fun openProfile() = rule.onNodeWithContentDescription("我的").performClick()

    /**
     * Types value into the editable node whose text matches field. performTextInput appends to any
     * text already in the field.
     */
    private fun submit(field: String, value: String) = rule.onNode(hasSetTextAction() and hasText(field)).performTextInput(value)

    private fun fillForm(name: String, password: String) {
        rule.onNode(hasSetTextAction() and hasText("用户名")).performTextInput(name)
        rule.onNode(hasSetTextAction() and hasText("密码")).performTextInput(password)
    }

    @Test fun registerThenLoginShowsTheUserAndLogoutReturnsToTheForm() {
        launchApp()
        openProfile()
        // nanoTime gives a name that no earlier run has registered.
        val name = "reg${System.nanoTime()}"
        rule.onNodeWithText("没有账号？去注册").performClick()
        fillForm(name, "secret")
        rule.onNodeWithText("注册").performClick()
        waitForToast("注册成功，请登录")
        // No new text is typed, so 登录 uses the name and password still in the form.
        rule.onNodeWithText("登录").performClick()
        rule.waitForText("用户: $name")
        rule.onNodeWithText("普通用户（非 VIP）").assertExists()
        assertEquals(name, UserManager.currentUser)
        rule.onNodeWithText("退出登录").performScrollTo().performClick()
        rule.onNodeWithText("登录").assertExists()
        // Logging out clears currentUser.
        assertEquals(null, UserManager.currentUser)
    }

    @Test fun takenNameAndWrongPasswordAreRefused() {
        launchApp()
        // loginOnStub registers and logs in. Logging out then leaves a name that already exists on
        // the server.
        val name = loginOnStub()
        UserManager.logout()
        openProfile()
        rule.onNodeWithText("没有账号？去注册").performClick()
        fillForm(name, "other")
        rule.onNodeWithText("注册").performClick()
        waitForToast("用户名已存在")
        rule.onNodeWithText("已有账号？去登录").performClick()
        // The form still holds the password other, so the login is refused.
        rule.onNodeWithText("登录").performClick()
        waitForToast("用户名或密码错误")
        rule.onNodeWithText("退出登录").assertDoesNotExist()
    }

    @Test fun webDavSettingsAreSavedAndTested() {
        launchApp()
        loginOnStub()
        openProfile()
        rule.onNodeWithText("WebDAV 设置").performScrollTo().performClick()
        rule.onNodeWithText("保存并测试连接").performClick()
        // The empty address is refused before any request, so the toast can be read at once.
        assertEquals("请填写 WebDAV 地址", ShadowToast.getTextOfLatestToast())
        submit("WebDAV 地址", Stubs.WEBDAV)
        submit("用户名", "webdav")
        submit("密码", "wrong")
        rule.onNodeWithText("保存并测试连接").performClick()
        waitForToast("认证失败，请检查用户名和密码")
        // The failure also stays as text on the dialog, not only as a toast.
        rule.onNodeWithText("认证失败，请检查用户名和密码").assertExists()
        // Cleared first because performTextInput appends.
        rule.onNode(hasSetTextAction() and hasText("密码")).performTextClearance()
        submit("密码", "webdav")
        rule.onNodeWithText("保存并测试连接").performClick()
        waitForToast("连接成功")
        // The dialog closes after a successful test.
        rule.waitUntil { rule.onAllNodesWithText("保存并测试连接").fetchSemanticsNodes().isEmpty() }
        assertEquals(Stubs.WEBDAV, UserManager.webDavUrl)
    }

    @Test fun parsedLinkIsInHistoryAndPickingItParsesAgain() {
        launchApp()
        loginOnStub()
        for (link in listOf("http://xhslink.com/demo2", "https://v.douyin.com/demo1/")) {
            val trigger = UserManager.historyRefreshTrigger
            // Clearing first keeps the second link from being appended to the first.
            rule.onNode(hasSetTextAction()).performTextClearance()
            rule.onNode(hasSetTextAction()).performTextInput(link)
            rule.onNodeWithText("解析").performClick()
            // Each parse has to be recorded before the next one starts, so history order follows
            // parse order.
            waitOnMain { UserManager.historyRefreshTrigger > trigger }
        }
        openProfile()
        rule.onNodeWithText("解析历史").performScrollTo().performClick()
        rule.waitForText("演示视频")
        val top = { text: String -> rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // The later parse sits higher, so history lists the newest entry first.
        assertTrue(top("演示视频") < top("演示图文"))
        // The toast count is taken before the click, so the wait sees a new toast rather than an
        // older one with the same text.
        val toasts = ShadowToast.shownToastCount()
        rule.onNodeWithText("演示图文").performClick()
        rule.waitForText("一键下载全部 (3)")
        waitOnMain { ShadowToast.shownToastCount() > toasts }
        assertEquals("解析成功: 3 个内容", ShadowToast.getTextOfLatestToast())
        openProfile()
        rule.waitForText("个人中心")
    }

    @Test fun contactShowsConfiguredTextAndShareSendsAnIntent() {
        launchApp()
        loginOnStub()
        openProfile()
        rule.onNodeWithText("联系作者").performScrollTo().performClick()
        rule.waitForText("联系作者: demo@example.com")
        rule.onNodeWithText("确定").performClick()
        rule.onNodeWithText("分享好友").performScrollTo().performClick()
        // Robolectric records the activities started from the application, so the chooser intent
        // can be read without any activity opening.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps the share intent in EXTRA_INTENT, and that inner intent must be
        // ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, send.action)
    }
}
