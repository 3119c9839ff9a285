/*
 * Covers media playback: the video card's player inside a launched MainActivity, and
 * MusicCardContent with MusicPlayerListener in a bare composition. The video test searches the
 * window's view tree for the PlayerView to reach its Player, then moves the activity lifecycle to
 * check pausing. The music test passes in its own playing and player states, so it can read what
 * the card creates and then drive the listener by hand.
 */
package com.example.qsycaoyutao

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.qsycaoyutao.network.ApiResponse
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule val rule = createComposeRule()

    @After fun close() = closeApps()

    /**
     * Searches the view tree depth-first and returns the first PlayerView found, or null if there
     * is none.
     */
    private fun View.findPlayerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findPlayerView() } }

    @Test fun videoShowsCoverThenPlaysAndPausesWithTheScreen() {
        val app = launchApp()
        rule.waitForText("欢迎使用演示服务器") // the announcement row is in place, so the video is item 3
        rule.parse("https://v.douyin.com/demo1/")
        rule.waitForText("演示视频")
        rule.onNode(androidx.compose.ui.test.hasScrollToIndexAction())
            .performScrollToIndex(3)
        rule.waitForText("视频封面") // the cover's description is there once the image has loaded
        // Tapping 播放 swaps the cover for the player, which the cover check below relies on.
        rule.onNodeWithContentDescription("播放").performClick()
        rule.waitForIdle()
        var playerView: PlayerView? = null
        // The player is an Android view, not a Compose node, so it is found through the activity's
        // window.
        app.onActivity { playerView = it.window.decorView.findPlayerView() }
        val player = playerView!!.player!!
        assertTrue(player.playWhenReady)
        rule.onNodeWithContentDescription("视频封面").assertDoesNotExist()
        // Stepping down from RESUMED to STARTED pauses the activity, and playback must stop with
        // it.
        app.moveToState(Lifecycle.State.STARTED)
        assertFalse(player.playWhenReady)
    }

    @Test fun musicCardPlaysPausesAndRewindsAtTheEnd() {
        val playing = mutableStateOf(false)
        val player = mutableStateOf<ExoPlayer?>(null)
        // Only the author nickname is given, which is enough for the card to show 歌手.
        val response = Gson().fromJson("""{"author":{"nickname":"歌手"}}""", ApiResponse::class.java)
        rule.setContent {
            val card = MusicCardContent(
                LocalContext.current, "${Stubs.BASE}/media/music1.mp3", MainScope(), playing, player, response,
                mutableStateMapOf(), mutableStateMapOf()
            )
            // Content is called with card as its receiver, inside a Column.
            Column { with(card) { Content() } }
        }
        rule.onNodeWithText("歌手").assertExists()
        rule.onNodeWithContentDescription("Play/Pause Music").performClick()
        // The first click created the ExoPlayer and stored it in the state that was passed in.
        val exo = player.value!!
        assertTrue(playing.value && exo.playWhenReady)
        rule.onNodeWithContentDescription("Play/Pause Music").performClick()
        assertFalse(playing.value || exo.playWhenReady)
        rule.onNodeWithContentDescription("Play/Pause Music").performClick()
        // A third click resumes the same player instead of building a new one.
        assertSame(exo, player.value)

        // A listener built on the same player and flag drives state changes without any media
        // playing to its end.
        val listener = MusicPlayerListener(exo, playing)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        // Buffering leaves playing true.
        assertTrue(playing.value)
        listener.onPlaybackStateChanged(Player.STATE_ENDED)
        assertFalse(playing.value || exo.playWhenReady)
        // At the end the position is back at 0.
        assertEquals(0L, exo.currentPosition)
    }
}
