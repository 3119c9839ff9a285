package com.example.qsycaoyutao

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.example.qsycaoyutao.network.LoginRequest
import com.example.qsycaoyutao.network.UserRetrofitClient
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowToast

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

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
    waitUntil(timeout) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForToast(text: String) = waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }
