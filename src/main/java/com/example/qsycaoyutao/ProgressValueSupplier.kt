/*
 * Wraps one progress value, captured at construction, as a no-argument function that always
 * returns it.
 */
package com.example.qsycaoyutao

internal class ProgressValueSupplier(
    private val progress: Float
) : () -> Float {
    override fun invoke(): Float = progress
}
