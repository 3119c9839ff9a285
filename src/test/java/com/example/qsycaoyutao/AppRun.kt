/*
 * Runs the whole app in one JVM test under Robolectric, in a fixed order: launch the activity,
 * wait for the welcome text, optionally enter a link and press the parse button, wait for a toast,
 * draw the window into a PNG, then walk every semantics root and print its texts. Each wait is
 * wrapped in runCatching, so any exception from a wait is swallowed and the screenshot and text
 * dump still happen. The link is read from the system property "link"; blank or missing skips the
 * parse step.
 */
package com.example.qsycaoyutao

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Not a test: the README's start command. It runs MainActivity under Robolectric against the stub
 * servers that are already running, parses the link given as -Dlink=... (if any), writes the screen
 * to target/screenshots/app.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppRun {
    /**
     * The empty rule does not start an activity itself, since ActivityScenario launches
     * MainActivity.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun run() {
        val app = ActivityScenario.launch(MainActivity::class.java)
        runCatching { rule.waitForText("欢迎使用", substring = true, timeout = 5_000) }
        System.getProperty("link")?.takeIf { it.isNotBlank() }?.let { link ->
            UserManager.hasShownPopupAnnouncement = true
            // hasSetTextAction matches editable fields, and onNode expects exactly one match.
            rule.onNode(hasSetTextAction()).performTextInput(link)
            rule.onNodeWithText("解析").performClick()
            runCatching { waitOnMain { ShadowToast.getTextOfLatestToast()?.startsWith("解析成功") == true } }
        }
        rule.waitForIdle()
        app.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's size, and NATIVE graphics mode makes the draw
            // produce real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File("target/screenshots/app.png").apply { parentFile!!.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen ${bitmap.width}x${bitmap.height} -> ${out.absolutePath}")
        }
        println("texts on the screen:")
        // The unmerged tree keeps each child's text separate, and every root is walked, including
        // dialog and popup windows.
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printTexts(it) }
    }

    private fun printTexts(node: SemanticsNode) {
        val config = node.config
        listOfNotNull(
            config.getOrNull(SemanticsProperties.EditableText)?.text,
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        ).filter { it.isNotBlank() }.forEach { println("  $it") }
        // Depth first: a node's texts print before those of its children.
        node.children.forEach { printTexts(it) }
    }
}
