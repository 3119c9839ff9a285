/*
 * Resets playback when a track finishes. On STATE_ENDED it clears the shared playing flag, rewinds
 * to the start and pauses, so the next play starts from zero.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class MusicPlayerListener internal constructor(
    private val player: ExoPlayer,
    private val isMusicPlayingState: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // 只有在播放结束(STATE_ENDED)时才重置
        if (playbackState == Player.STATE_ENDED) {
            isMusicPlayingState.value = false
            player.seekTo(0)
            player.pause()
        }
    }
}
