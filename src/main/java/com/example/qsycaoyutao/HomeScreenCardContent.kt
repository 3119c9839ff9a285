/*
 * Renders one media card inside a column: a video player for video items, or a cropped image
 * loaded asynchronously for everything else, with an optional progress bar and a download button
 * stacked over it. All state comes from the caller, including the shared download maps and
 * counters. The card never reads those itself and only forwards them to startBatchDownload when
 * the button is pressed. The progress argument alone drives the bar and the button's icon and
 * tint, so the caller decides whether a download is shown as running.
 */
package com.example.qsycaoyutao

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * An extension on ColumnScope, so the card is laid out as a child of the caller's column. isVideo
 * picks the media branch, videoRatio sizes only the video, and useGrid affects only images.
 * apiResponse must hold a non-null value by the time the button is pressed, because its title is
 * read there; a null title falls back to "download".
 */
@Composable
internal fun ColumnScope.HomeScreenCardContent(
    isVideo: Boolean,
    mediaItem: MediaItem,
    videoRatio: Float,
    cleanUrl: String,
    imageLoader: ImageLoader,
    context: Context,
    useGrid: Boolean,
    progress: Float?,
    onNavigateToProfile: () -> Unit,
    scope: CoroutineScope,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    apiResponse: MutableState<ApiResponse?>,
    activeDownloads: SnapshotStateMap<String, Long>,
    batchDownloadTotal: MutableIntState,
    batchDownloadCompleted: MutableIntState,
    batchDownloadSuccess: MutableIntState,
    batchDownloadFailed: MutableIntState,
    showBatchDownloadDialog: MutableState<Boolean>,
    downloadProgress: SnapshotStateMap<Long, Float>,
    shownItems: List<MediaItem>
) {
    // A Box lets the bar and button be aligned to the bottom and top-end corners of the media;
    // later children draw on top of earlier ones.
    Box(modifier = Modifier.fillMaxWidth()) {
        if (isVideo) {
            // The item's own cover is preferred, and the response-level cover is used only when
            // the item has none; both may still be null.
            var coverUrl = mediaItem.cover_url
            if (coverUrl == null) {
                coverUrl = apiResponse.value?.cover_url
            }
            // Strips every backtick and then the surrounding whitespace, so " `abc` " becomes
            // "abc"; a null cover stays null.
            val finalCleanCover = coverUrl?.replace("`", "")?.trim()
            // The video's height follows from its width and videoRatio: a ratio of 1.5 on a card
            // 360 dp wide gives 240 dp.
            VideoPlayer(
                url = cleanUrl,
                coverUrl = finalCleanCover,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(videoRatio),
                imageLoader = imageLoader
            )
        } else {
            // A new request is built on each composition, with crossfade on, and is loaded through
            // the shared imageLoader passed in below.
            val imgReq = ImageRequest.Builder(context)
                .data(cleanUrl)
                .crossfade(true)
                .build()
            // Grid cards use a 0.75 ratio, so a cell 300 dp wide is 400 dp tall, while list cards
            // are square. The image is cropped to fill that box, with a spinner while loading and
            // a broken-image icon on failure.
            SubcomposeAsyncImage(
                model = imgReq,
                contentDescription = null,
                imageLoader = imageLoader,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (useGrid) 0.75f else 1f),
                loading = { CircularProgressIndicator(modifier = Modifier.padding(32.dp).align(Alignment.Center)) },
                error = {
                    Icon(
                        imageVector = Icons.Default.BrokenImage,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                },
                contentScale = ContentScale.Crop
            )
        }

        // Download Progress Overlay
        if (progress != null) {
            // Drawn only while progress is non-null; it is read through a lambda as a fraction, so
            // 0.5 fills half of the 4 dp bar.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .height(4.dp),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }

        // Download Button Overlay
        IconButton(
            onClick = {
                val response = apiResponse.value!!
                startBatchDownload(
                    context = context,
                    onNavigateToProfile = onNavigateToProfile,
                    activeDownloads = activeDownloads,
                    batchDownloadTotal = batchDownloadTotal,
                    batchDownloadCompleted = batchDownloadCompleted,
                    batchDownloadSuccess = batchDownloadSuccess,
                    batchDownloadFailed = batchDownloadFailed,
                    showBatchDownloadDialog = showBatchDownloadDialog,
                    batchDownloadProgress = downloadProgress,
                    scope = scope,
                    apiResponse = apiResponse,
                    permissionLauncher = permissionLauncher,
                    mediaItems = listOf(mediaItem),
                    title = response.title ?: "download",
                    shownItems = shownItems
                )
            },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp)
                .size(40.dp)
                .background(
                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                    shape = CircleShape
                )
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f),
                    shape = CircleShape
                )
        ) {
            // The button above hands startBatchDownload a one-element list holding only this
            // card's item, with the shown list that numbers its file. A non-null progress swaps the icon for the offline variant and tints it
            // with the primary color.
            Icon(
                imageVector = if (progress != null) Icons.Default.DownloadForOffline else Icons.Default.Download,
                contentDescription = "Download",
                modifier = Modifier.size(24.dp),
                tint = if (progress != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
