/*
 * Serves as the result of a DisposableEffect: when the effect leaves composition or restarts,
 * dispose detaches the observer from lifecycleOwner's lifecycle.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** 释放时从生命周期中移除观察者。 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
