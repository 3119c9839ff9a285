/*
 * Draws one grid card for a given index. For that item it works out whether it is a video, how far
 * its download has got, and which shape the card takes, then passes everything on to
 * HomeScreenCardContent. The state holders for the API response, the download maps, the
 * batch-download counters and the dialog flag pass through unchanged, so the card reads and writes
 * the same state as the rest of the screen. The item URL is cleaned by removing backticks and
 * trimming spaces. That cleaned form is used for lookups and passed on, so download keys must be
 * stored in the same form.
 */
package com.example.qsycaoyutao

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.MediaItem
import kotlinx.coroutines.CoroutineScope

class HomeGridItemContent(
    private val items: List<MediaItem>,
    private val activeDownloads: SnapshotStateMap<String, Long>,
    private val downloadProgress: SnapshotStateMap<Long, Float>,
    private val mediaItems: List<MediaItem>,
    private val apiResponseState: MutableState<ApiResponse?>,
    private val isHomePageModeState: MutableState<Boolean>,
    private val imageLoader: ImageLoader,
    private val context: Context,
    private val onNavigateToProfile: () -> Unit,
    private val scope: CoroutineScope,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val batchDownloadTotalState: MutableIntState,
    private val batchDownloadCompletedState: MutableIntState,
    private val batchDownloadSuccessState: MutableIntState,
    private val batchDownloadFailedState: MutableIntState,
    private val showBatchDownloadDialogState: MutableState<Boolean>
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {

            // The index must be within items, or the lookup throws.
            val item = items[index]
            // An item counts as a video if it is tagged "video", if its cleaned URL passes
            // isVideoUrl, or if the response's media_type is "video" and the item is not tagged
            // "image". For example, an untagged item in a video response counts as a video. This
            // expects apiResponseState to hold a response whenever a cell is drawn.
            val isVideo =
                item.type == "video" || isVideoUrl(item.url.replace(oldValue = "`", newValue = "").trim()) || (apiResponseState.value!!.media_type == "video" && item.type != "image")
            // activeDownloads maps a cleaned URL to its task id. If the URL has no entry, the item
            // has no running download.
            val downloadTaskId =
                activeDownloads[item.url.replace(oldValue = "`", newValue = "").trim()]
            // Progress is found in two steps, URL to task id and then task id to progress. It
            // stays null if there is no task or the task has no progress entry yet.
            val progressValue = if (downloadTaskId != null) {
                downloadProgress[downloadTaskId]
            } else {
                null
            }

            // Portrait cards on the home page or with several items, wide cards otherwise
            val useGridLayout =
                isHomePageModeState.value || mediaItems.size > 1

            Card(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)) {
                // The ratio passed on is 0.75 for grid cards and about 1.78 for wide ones. A card
                // 180dp wide is therefore 240dp tall as a grid card, or about 101dp tall as a wide
                // card.
                HomeScreenCardContent(
                    isVideo,
                    item,
                    if (useGridLayout) 0.75f else 16f / 9f,
                    item.url.replace(oldValue = "`", newValue = "").trim(),
                    imageLoader,
                    context,
                    useGridLayout,
                    progressValue,
                    onNavigateToProfile,
                    scope,
                    permissionLauncher,
                    apiResponseState,
                    activeDownloads,
                    batchDownloadTotalState,
                    batchDownloadCompletedState,
                    batchDownloadSuccessState,
                    batchDownloadFailedState,
                    showBatchDownloadDialogState,
                    downloadProgress,
                    items
                )
            }
    }
}
