/*
 * Chooses the text of the batch download dialog's dismiss button from two counters.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/** Label of the batch download dialog button, depending on whether downloads are still running. */
internal class HomeScreenBatchLabel(
    private val batchDownloadCompletedState: MutableIntState,
    private val batchDownloadTotalState: MutableIntState
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // While fewer items are done than the total (3 of 5), it reads 后台下载; once they are equal
        // or done exceeds total, it reads 关闭.
        Text(if (batchDownloadCompletedState.intValue < batchDownloadTotalState.intValue) "后台下载" else "关闭")
    }
}
