/*
 * Drives the app's download paths under Robolectric against the local servers that Stubs starts: a
 * folder set in the profile receiving single-item saves, the login gate, a batch with one failing
 * item, music sent to a WebDAV folder, two overlapping startBatchDownload calls, and
 * downloadFile's error messages. Most tests launch MainActivity through launchApp, log in a fresh
 * user with loginOnStub, point UserManager at a new temp folder and then act through the Compose
 * rule. Saved files are compared byte for byte with what served fetches from the same server. The
 * @After hook closes every launched activity, so a finished test leaves no UI behind.
 */
package com.example.qsycaoyutao

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.qsycaoyutao.network.MediaItem
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun close() = closeApps()

    /**
     * Fetches a path straight from the BASE server, giving the exact bytes that a saved file must
     * equal.
     */
    private fun served(path: String) = URL(Stubs.BASE + path).readBytes()

    @Test fun downloadPathSetInProfileReceivesTheNextDownload() {
        val app = launchApp()
        loginOnStub()
        val dir = Files.createTempDirectory("downloads").toFile()
        rule.onNodeWithContentDescription("我的").performClick()
        rule.onNodeWithText("下载路径").performClick()
        // onNode needs exactly one match, so the path dialog's field must be the only editable
        // node on screen at this point.
        rule.onNode(hasSetTextAction()).performTextInput(dir.path)
        rule.onNodeWithText("保存").performClick()
        // The saved path must already be in UserManager before any download reads it.
        assertEquals(dir.path, UserManager.customDownloadPath)
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("欢迎使用演示服务器") // the announcement row is in place, so img1 is item 3
        rule.parse("http://xhslink.com/demo2")
        rule.waitForText("演示图文")
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        // each item keeps its own number, whether it is saved first or later
        for (n in listOf(3, 1)) {
            // onAllNodes lists the Download buttons in tree order, so index n - 1 is image n's
            // button. performScrollTo makes it clickable after earlier scrolling.
            rule.onAllNodesWithContentDescription("Download")[n - 1].performScrollTo().performClick()
            // The result dialog's close button is awaited before it is clicked, so the next
            // Download click does not land under an open dialog.
            rule.waitForText("关闭")
            rule.onNodeWithText("关闭").performClick()
        }
        // The name is built from the parsed title and the item number and ends in .jpg, though the
        // served path ends in .png. For example, image 3 lands in 演示图文_3.jpg.
        for (n in listOf(1, 3)) assertArrayEquals(served("/media/img$n.png"), File(dir, "演示图文_$n.jpg").readBytes())
    }

    @Test fun downloadNeedsLogin() {
        launchApp()
        rule.parse("http://xhslink.com/demo2")
        // The batch button's label carries the item count, which is 3 for this link.
        rule.waitForText("一键下载全部 (3)")
        rule.onNodeWithText("一键下载全部 (3)").performScrollTo().performClick()
        // With no user logged in, the click leads to the profile screen. Its header is awaited
        // before the toast is read.
        rule.waitForText("个人中心")
        assertEquals("请先登录后再下载", ShadowToast.getTextOfLatestToast())
    }

    @Test fun downloadAllCountsABadItemAmongGoodOnes() {
        launchApp()
        loginOnStub()
        // The folder is set through UserManager directly, which skips the profile dialog.
        UserManager.saveDownloadPath(Files.createTempDirectory("batch").toString())
        rule.parse("https://v.douyin.com/demo4/")
        rule.waitForText("一键下载全部 (3)")
        rule.onNodeWithText("一键下载全部 (3)").performScrollTo().performClick()
        rule.waitForText("批量下载")
        rule.waitForText("关闭")
        // 已完成 counts all 3 items, including the failed one. The line below splits them into 2
        // successes and 1 failure.
        rule.onNodeWithText("总数: 3  已完成: 3").assertExists()
        rule.onNodeWithText("成功: 2  失败: 1").assertExists()
        rule.onNodeWithText("关闭").performClick()
        // Closing the dialog removes its 批量下载 title from the tree.
        rule.onNodeWithText("批量下载").assertDoesNotExist()
    }

    @Test fun musicGoesToWebDav() {
        launchApp()
        loginOnStub()
        UserManager.saveWebDavSettings(Stubs.WEBDAV, "webdav", "webdav", true)
        // The names already in the WebDAV folder are recorded so that files from earlier runs are
        // ignored. orEmpty covers a folder that does not exist yet.
        val before = File(Stubs.WEBDAV_DIR).list().orEmpty().toSet()
        rule.parse("https://v.douyin.com/demo1/")
        rule.waitForText("背景音乐")
        // Picks the Download button that shares a parent with the 背景音乐 label, not the video card's
        // button.
        rule.onNode(hasContentDescription("Download") and hasAnySibling(hasText("背景音乐"))).performScrollTo().performClick()
        waitForToast("音乐下载成功")
        val added = File(Stubs.WEBDAV_DIR).listFiles()!!.filter { it.name !in before }
        assertEquals(1, added.size)
        // Only the form of the uploaded name is checked: music_, then digits, then .mp3. The
        // digits themselves are not predicted.
        assertEquals(true, added[0].name.matches(Regex("music_\\d+\\.mp3")))
        assertArrayEquals(served("/media/music1.mp3"), added[0].readBytes())
    }

    @Test fun aDownloadDuringABatchAddsToItsCountsAndKeepsEarlierFiles() {
        val app = launchApp()
        loginOnStub()
        val dir = Files.createTempDirectory("overlap").toFile()
        UserManager.saveDownloadPath(dir.path)
        // Four counters, handed to startBatchDownload in this order. They must end at 4, 4, 4 and
        // 0 once both calls finish.
        val counts = List(4) { mutableIntStateOf(0) }
        // Three image items are built directly, so no parse is needed. Their other MediaItem
        // fields are null.
        val items = (1..3).map { MediaItem("${Stubs.BASE}/media/img$it.png", null, "image", null, null) }
        lateinit var launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>
        // startBatchDownload takes a permission launcher, which only a composition can create, so
        // this minimal content exists just to register one.
        app.onActivity { it.setContent { launcher = rememberLauncherForActivityResult(RequestMultiplePermissions()) {} } }
        // Lets the composition run, so that launcher is assigned before the onActivity block below
        // reads it.
        rule.waitForIdle()
        // A card's download of item 1 starts while the batch of all three still runs
        app.onActivity { activity ->
            for (list in listOf(items, items.take(1))) startBatchDownload(activity, {}, mutableStateMapOf(),
                counts[0], counts[1], counts[2], counts[3], mutableStateOf(false), mutableStateMapOf(), MainScope(),
                mutableStateOf(null), launcher, list, "b")
        }
        // The second counter reaches 4 only when all four items are done: 3 from the first call
        // plus 1 from the second. waitOnMain drives the main looper because no composition
        // observes these counters.
        waitOnMain { counts[1].intValue == 4 }
        assertEquals(listOf(4, 4, 4, 0), counts.map { it.intValue })
        // The second copy of item 1 gets the (1) suffix instead of replacing b_1.jpg, so three
        // items yield four files.
        assertEquals(setOf("b_1.jpg", "b_1(1).jpg", "b_2.jpg", "b_3.jpg"), dir.list()!!.toSet())
    }

    @Test fun downloadFileReportsStreamsHttpErrorsAndUncreatableFiles() {
        // Started by hand because this test launches no activity.
        Stubs.start()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val results = mutableListOf<String>()
        val notADir = File.createTempFile("plain", ".txt")
        // Each case pairs a download path with a URL: a blank path with a live-stream playlist, a
        // blank path with a missing file, and a plain file used as the folder.
        val cases = listOf(
            "" to "${Stubs.BASE}/live/stream.m3u8",
            "" to "${Stubs.BASE}/media/missing.xyz",
            notADir.path to "${Stubs.BASE}/media/img1.png"
        )
        for ((path, url) in cases) {
            // The path is set before every call, so no case inherits the previous folder.
            UserManager.saveDownloadPath(path)
            // The current size is kept so that the wait below ends on this case's own message.
            val done = results.size
            // Only the failure callback's message is recorded, and its first argument is ignored.
            MainScope().launch { downloadFile(context, url, "x.jpg", true, {}, { _, msg -> results += msg }) }
            waitOnMain { results.size > done }
        }
        // One message per case, in order: the stream is refused, the missing file reports status
        // 404, and the output file cannot be created inside a plain file.
        assertEquals(listOf("M3U8直播流不支持直接下载", "下载失败: HTTP 404", "无法创建文件"), results)
    }
}
