/*
 * Wraps the home screen's main card as a lazy-grid item. It holds every piece of shared screen
 * state and forwards it unchanged into HomeCardContent, drawn inside a rounded, elevated Card. The
 * caller owns these state objects, so writes made by the card content are seen by any other
 * composable reading the same MutableState or SnapshotStateMap.
 */
package com.example.qsycaoyutao

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.qsycaoyutao.network.ApiResponse

import kotlinx.coroutines.CoroutineScope

/**
 * The constructor parameters are stored only to be passed through. The class reads none of them
 * itself and keeps no state of its own.
 */
internal class HomeScreenGridItem(
    private val context: Context,
    private val onNavigateToProfile: () -> Unit,
    private val scope: CoroutineScope,
    private val inputUrlState: MutableState<String>,
    private val downloadProgress: SnapshotStateMap<Long, Float>,
    private val activeDownloads: SnapshotStateMap<String, Long>,
    private val isHomePageModeState: MutableState<Boolean>,
    private val currentParsedUrlState: MutableState<String>,
    private val apiResponseState: MutableState<ApiResponse?>,
    private val selectedNoteIndexState: MutableState<Int?>,
    private val errorMsgState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val xhsLimitEnabledState: MutableState<Boolean>,
    private val xhsDailyLimitState: MutableIntState,
) {
    /**
     * Because this is an operator invoke extension on LazyGridItemScope, an instance can be called
     * like a function from inside a grid item's content lambda.
     */
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // 卡片容器
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            // Each argument is passed by the same name. Adding a new piece of state needs a
            // constructor parameter here and a matching parameter on HomeCardContent.
            HomeCardContent(
                context = context,
                onNavigateToProfile = onNavigateToProfile,
                scope = scope,
                inputUrlState = inputUrlState,
                downloadProgress = downloadProgress,
                activeDownloads = activeDownloads,
                isHomePageModeState = isHomePageModeState,
                currentParsedUrlState = currentParsedUrlState,
                apiResponseState = apiResponseState,
                selectedNoteIndexState = selectedNoteIndexState,
                errorMsgState = errorMsgState,
                isLoadingState = isLoadingState,
                xhsLimitEnabledState = xhsLimitEnabledState,
                xhsDailyLimitState = xhsDailyLimitState
            )
        }
    }
}
