/*
 * Ties the player's lifetime to this composition: when it leaves, the held player is released and
 * the shared state cleared.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

// 释放音乐播放器并清空其状态
@Composable
fun MusicPlayerDisposableEffect(musicPlayer: MutableState<ExoPlayer?>) {
    DisposableEffect(Unit) {
        object : DisposableEffectResult {
            override fun dispose() {
                musicPlayer.value?.release()
                // Clearing after release keeps other readers of this state from reusing a released
                // player.
                musicPlayer.value = null
            }
        }
    }
}
