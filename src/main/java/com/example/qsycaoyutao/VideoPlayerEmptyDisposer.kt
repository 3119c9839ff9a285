/*
 * A disposal result for an effect with nothing to undo.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.DisposableEffectResult

class VideoPlayerEmptyDisposer : DisposableEffectResult {
    override fun dispose() { }
}
