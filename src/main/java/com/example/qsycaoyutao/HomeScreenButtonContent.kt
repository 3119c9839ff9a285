/*
 * Renders the confirm button of the clipboard dialog. Pressing it hides the dialog and passes the
 * clipboard URL to performParse, along with all the screen state the class was built with. The
 * class only holds the state objects it receives; performParse and the caller that owns them do
 * all reading and writing.
 */
package com.example.qsycaoyutao

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.qsycaoyutao.network.ApiResponse
import kotlinx.coroutines.CoroutineScope

/** Button of the clipboard dialog: closes the dialog and parses the copied URL. */
internal class HomeScreenButtonContent(
    private val context: Context,
    private val onNavigateToProfile: () -> Unit,
    private val scope: CoroutineScope,
    private val showClipboardDialogState: MutableState<Boolean>,
    private val clipboardUrlState: MutableState<String>,
    private val downloadProgress: SnapshotStateMap<Long, Float>,
    private val activeDownloads: SnapshotStateMap<String, Long>,
    private val isHomePageModeState: MutableState<Boolean>,
    private val inputUrlState: MutableState<String>,
    private val currentParsedUrlState: MutableState<String>,
    private val apiResponseState: MutableState<ApiResponse?>,
    private val selectedNoteIndexState: MutableState<Int?>,
    private val errorMsgState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val xhsLimitEnabledState: MutableState<Boolean>,
    private val xhsDailyLimitState: MutableIntState
) {
    @Composable
    operator fun invoke() {
        // The click lambda is remembered with context, onNavigateToProfile and scope as keys, so
        // it is rebuilt only when one of them changes. It reads clipboardUrlState.value when
        // clicked, not when remembered, so the URL parsed is the one current at the press.
        val onClick = remember(
            context, onNavigateToProfile, scope
        ) {
            {
                // The dialog is hidden before the parse is started, so it is already closed by the
                // time performParse runs.
                showClipboardDialogState.value = false
                // All state holders are passed through by reference, so performParse's writes to
                // them drive the rest of the screen.
                performParse(
                    context = context,
                    onNavigateToProfile = onNavigateToProfile,
                    downloadProgress = downloadProgress,
                    activeDownloads = activeDownloads,
                    scope = scope,
                    isHomePageModeState = isHomePageModeState,
                    inputUrlState = inputUrlState,
                    currentParsedUrlState = currentParsedUrlState,
                    apiResponseState = apiResponseState,
                    selectedNoteIndexState = selectedNoteIndexState,
                    errorMsgState = errorMsgState,
                    isLoadingState = isLoadingState,
                    xhsLimitEnabledState = xhsLimitEnabledState,
                    xhsDailyLimitState = xhsDailyLimitState,
                    url = clipboardUrlState.value
                )
            }
        }
        TextButton(
            onClick = onClick,
            enabled = !isLoadingState.value
        ) {
            Text("解析")
        }
    }
}
