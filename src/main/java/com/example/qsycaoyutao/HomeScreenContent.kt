/*
 * Lays out the home screen as a two-column lazy grid whose rows are chosen on every recomposition
 * from state holders owned and passed in by the caller. invoke reads announcement, apiResponse,
 * isHomePageMode and selectedNoteIndex to decide which rows exist: an optional announcement and
 * the header always come first, and the status, note, media, loading and footer rows appear only
 * once a response is present. The same MutableState objects are forwarded to the row composables,
 * so they can change values that this builder then reads again. A fade-in button sits over the
 * bottom-right corner of the grid.
 */
package com.example.qsycaoyutao

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * 主屏幕内容
 */
class HomeScreenContent(
    private val modifier: Modifier,
    private val listState: LazyGridState,
    private val context: Context,
    private val onNavigateToProfile: () -> Unit,
    private val scope: CoroutineScope,
    private val imageLoader: ImageLoader,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val announcement: MutableState<String>,
    private val inputUrl: MutableState<String>,
    private val downloadProgress: SnapshotStateMap<Long, Float>,
    private val activeDownloads: SnapshotStateMap<String, Long>,
    private val isHomePageMode: MutableState<Boolean>,
    private val currentParsedUrl: MutableState<String>,
    private val apiResponse: MutableState<ApiResponse?>,
    private val selectedNoteIndex: MutableState<Int?>,
    private val errorMsg: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val xhsLimitEnabled: MutableState<Boolean>,
    private val xhsDailyLimit: MutableIntState,
    private val batchDownloadTotal: MutableIntState,
    private val batchDownloadCompleted: MutableIntState,
    private val batchDownloadSuccess: MutableIntState,
    private val batchDownloadFailed: MutableIntState,
    private val showBatchDownloadDialog: MutableState<Boolean>,
    private val showReturnToTop: State<Boolean>
) {
    /**
     * Declared as an operator so an instance is called like a composable function with the
     * scaffold's padding. Reading each state's value inside the grid builder makes the row list
     * get rebuilt whenever one of those states changes.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The Box stacks the grid and the floating button. The background is applied before
        // innerPadding, so the gradient fills the whole area while the content stays inset.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.2f), MaterialTheme.colorScheme.background)
                    )
                )
                .padding(innerPadding)
        ) {
            // 内容
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                state = listState,
                contentPadding = PaddingValues(top = 16.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // 公告内容 - 只在有公告时才显示
                if (announcement.value.isNotEmpty()) {
                    // maxLineSpan equals the fixed column count, so with two columns this row
                    // spans both of them.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // The state holder itself is passed rather than its current value, so the
                        // row reads the latest text when it recomposes.
                        announcementContent(
                            announcement = announcement
                        )
                    }
                }
                // Header
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // The header row is always present, even before any response exists. It
                    // receives the input, loading, error, progress and limit holders instead of
                    // their values.
                    with(HomeScreenGridItem(
                        context,
                        onNavigateToProfile,
                        scope,
                        inputUrl,
                        downloadProgress,
                        activeDownloads,
                        isHomePageMode,
                        currentParsedUrl,
                        apiResponse,
                        selectedNoteIndex,
                        errorMsg,
                        isLoading,
                        xhsLimitEnabled,
                        xhsDailyLimit
                    )) { invoke() }
                }
                // Every row below is emitted only when a response exists. The later
                // apiResponse.value!! reads depend on this check, which is made earlier in the
                // same builder pass.
                if (apiResponse.value != null) {
                    // 状态信息内容
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // The status row gets the batch counters and the dialog flag, which it
                        // shares with the media rows.
                        HomeScreenItemContent(
                            apiResponse = apiResponse,
                            context = context,
                            onNavigateToProfile = onNavigateToProfile,
                            scope = scope,
                            permissionLauncher = permissionLauncher,
                            imageLoader = imageLoader,
                            isHomePageMode = isHomePageMode,
                            activeDownloads = activeDownloads,
                            downloadProgress = downloadProgress,
                            selectedNoteIndex = selectedNoteIndex,
                            batchDownloadTotal = batchDownloadTotal,
                            batchDownloadCompleted = batchDownloadCompleted,
                            batchDownloadSuccess = batchDownloadSuccess,
                            batchDownloadFailed = batchDownloadFailed,
                            showBatchDownloadDialog = showBatchDownloadDialog
                        )(this)
                    }
                    // 笔记列表内容 - 只在没有选择笔记时显示
                    if (isHomePageMode.value && selectedNoteIndex.value == null) {
                        // A null notes list becomes empty, so no note cards are emitted. Each card
                        // takes one column, so three notes fill one full row and half of a second.
                        val notes = apiResponse.value!!.notes ?: emptyList()
                        // Each note card also gets the whole list and selectedNoteIndex, which
                        // lets the card work with its position in the list.
                        items(
                            count = notes.size,
                            span = { GridItemSpan(1) }
                        ) { index ->
                            NoteGridItem(
                                items = notes,
                                notes = notes,
                                selectedNoteIndex = selectedNoteIndex,
                                context = context,
                                imageLoader = imageLoader
                            )(this, index)
                        }
                    }
                    
                    // 选中笔记的媒体内容 - 只在选择笔记时显示
                    if (isHomePageMode.value && selectedNoteIndex.value != null) {
                        // This block and the note list above need opposite values of
                        // selectedNoteIndex, so in home mode only one of them is shown at a time.
                        val notes = apiResponse.value!!.notes ?: emptyList()
                        val index = selectedNoteIndex.value
                        // The range check covers an index left over from an earlier response. For
                        // example, if the index is 5 and the new response has 3 notes, no row is
                        // added and nothing throws.
                        if (index != null && index in notes.indices) {
                            val note = notes[index]
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                // This row also receives listState and announcement, along with
                                // the selectedNoteIndex holder.
                                HomeScreenNoteItem(
                                    note = note,
                                    scope = scope,
                                    listState = listState,
                                    selectedNoteIndexState = selectedNoteIndex,
                                    announcementState = announcement
                                )(this)
                            }
                        }
                    }
                    
                    // 媒体内容
                    // 根据是否为主页模式来显示不同的媒体内容
                    val mediaItems = if (isHomePageMode.value) {
                        // In home mode, the media come from the selected note only, and the same
                        // index check is repeated because this value is computed on its own.
                        val notes = apiResponse.value!!.notes ?: emptyList()
                        val index = selectedNoteIndex.value
                        if (index != null && index in notes.indices) {
                            val note = notes[index]
                            // Each entry of the note is mapped to a MediaItem that carries the
                            // note's title and cover. A null url becomes an empty string, and a
                            // null items list gives no media. For example, a note with 3 entries
                            // gives 3 MediaItems that all share the same title and cover_url.
                            note.items?.map { item ->
                                MediaItem(
                                    item.url ?: "",
                                    null,
                                    item.type,
                                    note.title,
                                    note.cover_url
                                )
                            } ?: emptyList()
                        } else {
                            // This branch covers home mode with no valid selection, which is the
                            // same case as the note list, so no media rows are shown.
                            emptyList()
                        }
                    } else {
                        // Outside home mode, the response's own items are shown directly, and null
                        // is treated as an empty list.
                        apiResponse.value!!.items ?: emptyList()
                    }
                    // The span lambda closes over mediaItems from this pass, so the full-width
                    // decision matches the list that is being shown.
                    items(
                        count = mediaItems.size,
                        span = { _ ->
                            // 非主页模式下，如果最多只有一张图片，让图片占据整行
                            if (!isHomePageMode.value && mediaItems.size <= 1) {
                                // Outside home mode, a single item spans both columns. With 3
                                // items, each takes one column, which gives a row of 2 and then a
                                // row with 1.
                                GridItemSpan(maxLineSpan)
                            } else {
                                // In home mode, every media cell takes one column, whatever the
                                // count.
                                GridItemSpan(1)
                            }
                        }
                    ) { index ->
                        with(HomeGridItemContent(
                            mediaItems,
                            activeDownloads,
                            downloadProgress,
                            mediaItems,
                            apiResponse,
                            isHomePageMode,
                            imageLoader,
                            context,
                            onNavigateToProfile,
                            scope,
                            permissionLauncher,
                            batchDownloadTotal,
                            batchDownloadCompleted,
                            batchDownloadSuccess,
                            batchDownloadFailed,
                            showBatchDownloadDialog
                        )) { Content(index) }
                    }
                    
                    // 底部加载/结束内容
                    if (isHomePageMode.value) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            // The loading row is added only in home mode and only after the media
                            // rows. It receives isLoading and apiResponse so it can reflect both.
                            loadingContent(
                                isLoading = isLoading,
                                apiResponse = apiResponse
                            )
                        }
                    }
                    // Footer
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // The footer is always the last row whenever a response exists, and it is
                        // absent before the first response.
                        footerContent(
                            apiResponse = apiResponse
                        )
                    }
                }
            }
            
            // 一键回到顶部按钮
            AnimatedVisibility(
                visible = showReturnToTop.value,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The button is shown while showReturnToTop is true, fading in and out at the
                // bottom-right over the grid. It receives the same listState as the grid and the
                // shared scope.
                with(HomeFabContent(
                    scope = scope,
                    listState = listState
                )) { Content() }
            }
            
        }
    }
}
