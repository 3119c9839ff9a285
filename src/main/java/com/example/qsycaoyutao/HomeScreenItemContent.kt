/*
 * Renders one lazy-grid item for a loaded API response: a media card, an optional music card, and
 * a full-width batch download button. The grid item's content calls the instance. Every piece of
 * state it reads or writes is owned by the caller and passed in through the constructor, so the
 * download maps and batch counters are shared with the rest of the screen. Composition reads
 * apiResponse once and hands parts of it to HomeCardBody, MusicCardContent and DownloadAllButtonContent.
 * A click picks a media list from the mode and note selection, then passes it with every map and
 * counter to startBatchDownload.
 */
package com.example.qsycaoyutao

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import coil.ImageLoader
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * Called with the grid item's scope from the item's content lambda. The batch counters and dialog flag are never read here, only forwarded to
 * startBatchDownload.
 */
internal class HomeScreenItemContent(
    private val apiResponse: MutableState<ApiResponse?>,
    private val context: Context,
    private val onNavigateToProfile: () -> Unit,
    private val scope: CoroutineScope,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val imageLoader: ImageLoader,
    private val isHomePageMode: MutableState<Boolean>,
    private val activeDownloads: SnapshotStateMap<String, Long>,
    private val downloadProgress: SnapshotStateMap<Long, Float>,
    private val selectedNoteIndex: MutableState<Int?>,
    private val batchDownloadTotal: MutableIntState,
    private val batchDownloadCompleted: MutableIntState,
    private val batchDownloadSuccess: MutableIntState,
    private val batchDownloadFailed: MutableIntState,
    private val showBatchDownloadDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // The non-null assertion makes a loaded response a precondition: composing this item while
        // apiResponse holds null throws. The value is read once per composition, and the click
        // lambda below captures that snapshot.
        val response = apiResponse.value!!

        // Top padding separates the item from whatever precedes it in the grid; children stack
        // from the top, left-aligned.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // 媒体项目卡片
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // The mode state holder is passed rather than its value, so the card reads the
                // current mode itself.
                with(HomeCardBody(
                    response = response,
                    context = context,
                    imageLoader = imageLoader,
                    isHomePageModeState = isHomePageMode
                )) { Content() }
            }

            // 音乐卡片
            response.music?.let { musicUrl ->
                if (!isHomePageMode.value && musicUrl.isNotBlank()) {
                    // Whether the music is playing
                    val isMusicPlaying = remember(musicUrl) { mutableStateOf(false) }
                    // The music card only appears outside home-page mode and only for a non-blank
                    // URL. The player starts null and lives in remembered state, so it survives
                    // recomposition until the dispose step releases it.
                    val musicPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
                    // This shadows the constructor's context, so the music card gets the
                    // composition's context, while the download button below still uses the
                    // constructor's.
                    val context = LocalContext.current

                    // Cleanup on dispose
                    DisposableEffect(musicUrl) {
                        // Runs when musicUrl changes or the card leaves composition, for example
                        // when home-page mode turns on. Stopping, releasing and nulling the player
                        // frees it and leaves the holder pointing at no released instance.
                        onDispose {
                            musicPlayer.value?.stop()
                            musicPlayer.value?.release()
                            musicPlayer.value = null
                        }
                    }

                    // Music Card
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.tertiaryContainer
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        // Takes the state holders rather than values, so it can set
                        // isMusicPlaying and store a player that the dispose step above
                        // releases.
                        with(MusicCardContent(
                            context = context,
                            musicUrl = musicUrl,
                            scope = scope,
                            isMusicPlaying = isMusicPlaying,
                            musicPlayer = musicPlayer,
                            response = response,
                            activeDownloads = activeDownloads,
                            downloadProgress = downloadProgress
                        )) { Content() }
                    }
                }
            }

            // Fixed gap between the cards and the download button.
            Spacer(modifier = Modifier.height(16.dp))

            // 一键下载按钮
            Button(
                onClick = {
                    // 获取当前显示的媒体列表
                    val mediaList = if (isHomePageMode.value) {
                        // 主页模式：如果选中了笔记，使用笔记的项目，否则使用混合模式的items
                        val notes = response.notes ?: emptyList()
                        // In home-page mode a selected note's items take priority. Otherwise
                        // response.items is used, the same list that single-work mode uses.
                        val selectedNoteIdx = selectedNoteIndex.value
                        // The range check covers a stale index. With 3 notes and a stored index of
                        // 5, the code falls back to response.items instead of throwing.
                        if (selectedNoteIdx != null && notes.indices.contains(selectedNoteIdx)) {
                            val note = notes[selectedNoteIdx]
                            // Each note item is rebuilt as a MediaItem carrying the note's title
                            // and cover. A null url becomes an empty string, and a note whose
                            // items is null yields an empty list, which still reaches
                            // startBatchDownload.
                            note.items?.map { mediaItem ->
                                MediaItem(
                                    url = mediaItem.url ?: "",
                                    type = mediaItem.type,
                                    title = note.title,
                                    cover_url = note.cover_url
                                )
                            } ?: emptyList()
                        } else {
                            // 显示混合模式的items
                            response.items ?: emptyList()
                        }
                    } else {
                        // 单作品模式：使用items
                        response.items ?: emptyList()
                    }

                    // 开始批量下载
                    startBatchDownload(
                        context = context,
                        mediaItems = mediaList,
                        title = response.title ?: "download",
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
                        permissionLauncher = permissionLauncher
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.secondary
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp)
            ) {
                // Gets the same response, mode and selection state that the click handler reads.
                DownloadAllButtonContent(
                    response = response,
                    isHomePageMode = isHomePageMode,
                    selectedNoteIndex = selectedNoteIndex
                )
            }
        }
    }
}
