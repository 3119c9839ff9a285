/*
 * Exercises the Home screen end to end: parsing single works and a paged homepage, the login gate
 * and daily limit for homepages, keeping a result across a visit to the profile, picking history
 * entries, and the clipboard prompt. Each test starts MainActivity with launchApp, usually logs in
 * a fresh user, types a link with parse and then waits for text to appear. Outcomes are also
 * checked through UserManager counters, toasts and the history that the user server returns.
 * scrollUntil swipes the result grid until a lazily composed row exists, because the semantics
 * tree holds only rows that have been composed.
 */
package com.example.qsycaoyutao

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.test.core.app.ApplicationProvider
import com.example.qsycaoyutao.network.UserRetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun close() = closeApps()

    @Test fun singleWorkShowsStatusGridMusicAndRecordsHistory() {
        launchApp()
        val user = loginOnStub()
        // Read before parsing, so the wait below sees it rise by exactly one when history is
        // recorded.
        val trigger = UserManager.historyRefreshTrigger
        // The link sits inside share text, so the parser has to pull it out of the surrounding
        // words.
        rule.parse("看看这个 https://v.douyin.com/demo1/ 复制打开")
        rule.waitForText("演示视频")
        rule.onNodeWithText("背景音乐").assertExists()
        rule.onNodeWithText("一键下载全部 (1)").assertExists()
        // The cover is described by 视频封面, which scrollUntil also matches as a content description.
        scrollUntil("视频封面")
        assertEquals("解析成功: 1 个内容", ShadowToast.getTextOfLatestToast())
        waitOnMain { UserManager.historyRefreshTrigger == trigger + 1 }
        // History is read straight from the user server under the logged-in name, which shows that
        // the parse was stored for this user.
        val history = runBlocking { UserRetrofitClient.apiService.getHistory(user) }.data!!
        assertEquals(listOf("video"), history.map { it.type })
    }

    @Test fun blankAndUnknownLinksAreRefused() {
        launchApp()
        // Pressing 解析 with an empty field shows a prompt instead of parsing.
        rule.onNodeWithText("解析").performClick()
        rule.onNodeWithText("请输入或粘贴链接").assertExists()
        rule.parse("https://v.douyin.com/nothing/")
        // substring = true lets the message carry more text around 未找到作品.
        rule.waitForText("未找到作品", substring = true)
        // No batch button means that no result list was shown.
        rule.onNodeWithText("一键下载全部", substring = true).assertDoesNotExist()
    }

    @Test fun homePageNeedsLogin() {
        launchApp()
        // A homepage link parsed while logged out sends the app to the profile screen and shows a
        // toast.
        rule.parse("https://www.xiaohongshu.com/user/profile/demo3")
        rule.waitForText("个人中心")
        assertEquals("解析主页需要先登录", ShadowToast.getTextOfLatestToast())
    }

    @Test fun homePageNotesOpenCloseAndPage() {
        launchApp()
        loginOnStub()
        rule.parse("https://www.xiaohongshu.com/user/profile/demo3")
        // The text reads 2 of 3 because this parse used one, as the count check on the next line
        // confirms.
        rule.waitForText("今日小红书主页解析剩余: 2 / 3")
        assertEquals(1, UserManager.getTodayXhsHomepageCount())
        // Scrolling to index 4 brings the note rows into composition, so 笔记2 can be found.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
        rule.waitForText("笔记2")
        // Opening a note shows its detail view, with a back button and a batch of its 2 items.
        rule.onNodeWithText("笔记2").performClick()
        rule.onNodeWithText("返回").assertExists()
        rule.onNodeWithText("一键下载全部 (2)").assertExists()
        rule.onNodeWithText("返回").performClick()
        rule.onNodeWithText("笔记1").assertExists()
        // The texts are awaited in order. Reaching 没有更多了 means every page has been composed.
        for (text in listOf("笔记3", "笔记5", "没有更多了")) scrollUntil(text)
        // After the swipes the header's 分享链接 is off screen, and the return-to-top click below has
        // to bring it back.
        rule.onNodeWithText("分享链接").assertIsNotDisplayed()
        // the return-to-top button shows once the grid is scrolled and brings the header back
        rule.onNode(hasClickAction() and !hasAnyAncestor(hasScrollToIndexAction()) and !hasContentDescription("我的"))
            .performClick()
        // The header is polled for up to 5 s instead of being checked once, so the scroll back has
        // time to finish.
        rule.waitUntil(5_000) { runCatching { rule.onNodeWithText("分享链接").assertIsDisplayed() }.isSuccess }
    }

    /** Swipes the grid up until a node with this text or description is composed. */
    private fun scrollUntil(text: String) {
        // Text or content description, so image nodes such as the video cover count too.
        val matcher = hasText(text) or hasContentDescription(text)
        // At most 15 swipes. If the node never appears, assertExists below fails.
        repeat(15) {
            // Checked before swiping, so a node that is already composed costs no swipe.
            if (rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()) return
            rule.onNode(hasScrollToIndexAction()).performTouchInput { swipeUp() }
            rule.waitForIdle()
            // A 200 ms pause between swipes gives work that waitForIdle does not wait on time to
            // finish.
            Thread.sleep(200)
        }
        rule.onNode(matcher).assertExists()
    }

    @Test fun homePageDailyLimitRefuses() {
        launchApp()
        loginOnStub()
        // Waiting for the announcement row makes sure start-up loading is done before the count is
        // raised.
        rule.waitForText("欢迎使用演示服务器")
        // Three increments reach the limit of 3 before any homepage parse.
        repeat(3) { UserManager.increaseTodayXhsHomepageCount() }
        rule.parse("https://www.xiaohongshu.com/user/profile/demo3")
        // The refusal shows at once without a wait, and no notes appear.
        rule.onNodeWithText("今日主页解析次数已用完 (3 次)").assertExists()
        rule.onNodeWithText("笔记1").assertDoesNotExist()
    }

    @Test fun resultSurvivesATripToProfileAndBack() {
        val app = launchApp()
        rule.parse("https://v.douyin.com/demo1/")
        rule.waitForText("演示视频")
        rule.onNodeWithContentDescription("我的").performClick()
        rule.waitForText("个人中心")
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("演示视频")
        rule.onNodeWithText("一键下载全部 (1)").assertExists()
        rule.onNodeWithText("https://v.douyin.com/demo1/").assertExists()
    }

    @Test fun homePagePickedFromHistoryMeetsTheDailyLimit() {
        launchApp()
        loginOnStub()
        rule.waitForText("欢迎使用演示服务器")
        // History has to be recorded before the count is raised, or the history list would have no
        // homepage entry to pick.
        val trigger = UserManager.historyRefreshTrigger
        rule.parse("https://www.xiaohongshu.com/user/profile/demo3")
        waitOnMain { UserManager.historyRefreshTrigger > trigger }
        // One parse plus two increments puts the count at 3, so picking the entry from history
        // must hit the limit.
        repeat(2) { UserManager.increaseTodayXhsHomepageCount() }
        rule.onNodeWithContentDescription("我的").performClick()
        rule.onNodeWithText("解析历史").performScrollTo().performClick()
        rule.waitForText("主页作者")
        rule.onNodeWithText("主页作者").performClick()
        rule.waitForText("今日主页解析次数已用完 (3 次)")
        // A refused pick leaves the count at 3.
        assertEquals(3, UserManager.getTodayXhsHomepageCount())
    }

    @Test fun homePageItemsAreCountedPagedAndDownloaded() {
        launchApp()
        loginOnStub()
        val dir = Files.createTempDirectory("homepage").toFile()
        UserManager.saveDownloadPath(dir.path)
        rule.parse("https://www.xiaohongshu.com/user/profile/demo3")
        // The parse toast is awaited before paging, so the first page is in place.
        waitForToast("解析成功: 3 个内容")
        // Every page is loaded first, so the batch covers all the notes.
        for (text in listOf("笔记3", "笔记5", "没有更多了")) scrollUntil(text)
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        rule.onNodeWithText("一键下载全部 (7)").performScrollTo().performClick()
        rule.waitForText("关闭")
        rule.onNodeWithText("成功: 7  失败: 0").assertExists()
        // Builds the expected names: item 4 ends in mp4 and the rest in jpg, for example
        // download_4.mp4 and download_5.jpg.
        assertEquals((1..7).map { "download_$it." + if (it == 4) "mp4" else "jpg" }.toSet(), dir.list()!!.toSet())
    }

    @Test fun copiedLinkOffersDialogThatParses() {
        Stubs.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "https://v.douyin.com/demo1/"))
        // The clipboard is filled before launch, so the prompt can appear as the app starts.
        val app = launchApp()
        // Visiting the profile and going back returns to Home, where the clipboard is checked
        // again.
        val visitProfile = {
            rule.onNodeWithContentDescription("我的").performClick()
            rule.waitForText("个人中心")
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForText("分享链接")
        }
        rule.waitForText("检测到链接，是否解析？")
        // The button is matched inside the dialog so that no other node with the same text is hit.
        rule.onNode(hasText("取消") and hasAnyAncestor(isDialog())).performClick()
        visitProfile()
        // After a cancel, the same clip brings no new prompt on return.
        assertTrue(rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty())
        // A clip with a different link, wrapped in other text, does prompt again.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "复制这条 http://xhslink.com/demo2 打开"))
        visitProfile()
        rule.waitForText("检测到链接，是否解析？")
        // 解析 is also the Home screen's own button, so only the dialog's copy is matched.
        rule.onNode(hasText("解析") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("演示图文")
        rule.onNodeWithText("一键下载全部 (3)").assertExists()
        // Choosing 解析 closes the dialog and shows the demo2 result.
        assertTrue(rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty())
    }
}
