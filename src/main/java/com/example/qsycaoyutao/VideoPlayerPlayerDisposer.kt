/*
 * Disposal step for a player effect: it releases the ExoPlayer, then clears the shared state so
 * nothing keeps using the released player.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerPlayerDisposer(private val player: ExoPlayer, private val state: MutableState<ExoPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        player.release()
        state.value = null
    }
}
