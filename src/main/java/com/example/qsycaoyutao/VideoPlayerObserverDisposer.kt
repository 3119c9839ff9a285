/*
 * Disposal step that detaches a lifecycle observer from its owner, so events stop reaching it once
 * the effect leaves composition.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class VideoPlayerObserverDisposer(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
