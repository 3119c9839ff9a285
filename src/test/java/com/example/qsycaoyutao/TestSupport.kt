package com.example.qsycaoyutao

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.example.qsycaoyutao.network.LoginRequest
import com.example.qsycaoyutao.network.UserRetrofitClient
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Starts the stub server and the WebDAV server (stubs/start.sh) once per test JVM. */
object Stubs {
    const val BASE = "http://127.0.0.1:8765"
    const val WEBDAV = "http://127.0.0.1:8766"
    const val WEBDAV_DIR = "/tmp/qsy-webdav"
    private var started = false

    fun start() {
        if (started) return
        val process = ProcessBuilder("bash", "stubs/start.sh").inheritIO().start()
        check(process.waitFor() == 0) { "stubs/start.sh failed" }
        started = true
    }
}

private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/** Launches MainActivity against the stubs; the popup announcement is kept for the start test. */
fun launchApp(showPopup: Boolean = false): ActivityScenario<MainActivity> {
    Stubs.start()
    UserManager.hasShownPopupAnnouncement = !showPopup
    return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
}

/** Closes the activities a test launched, so that none of them keeps the next test's UI busy. */
fun closeApps() {
    launched.forEach { it.close() }
    launched.clear()
}

/** Registers a fresh user on the stub user server and logs it in, as the Profile screen does. */
fun loginOnStub(): String = runBlocking {
    val name = "user${System.nanoTime()}"
    UserRetrofitClient.apiService.register(LoginRequest(name, "pw"))
    val response = UserRetrofitClient.apiService.login(LoginRequest(name, "pw"))
    UserManager.login(name, response.is_vip ?: false)
    name
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) = try {
    val matcher = hasText(text, substring) or hasContentDescription(text, substring)
    waitUntil(timeout) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    println(onAllNodes(androidx.compose.ui.test.isRoot()).printToString(100)); throw e
}

fun waitForToast(text: String) = waitOnMain { ShadowToast.getTextOfLatestToast() == text }

/** Runs the main looper until the condition holds, for work that no composition waits on. */
fun waitOnMain(condition: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(100)
    }
    check(condition()) { "condition not met in 10 s (latest toast: ${ShadowToast.getTextOfLatestToast()})" }
}

/** Types a link into the Home screen's field and presses 解析. */
fun ComposeTestRule.parse(link: String) {
    onNode(hasSetTextAction()).performTextInput(link)
    onNodeWithText("解析").performClick()
}
