/*
 * Draws a floating action button inside an animated-visibility scope that scrolls the shared
 * LazyGridState back to the top. animateScrollToItem is a suspend function, so the click handler
 * launches it in the scope it is given and does not call it directly. The button uses the theme's
 * primary colors.
 */
package com.example.qsycaoyutao

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeFabContent(
    private val scope: CoroutineScope,
    private val listState: LazyGridState
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // Scrolls the grid back to the first item
        FloatingActionButton(
            onClick = { scope.launch { listState.animateScrollToItem(index = 0) } },
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        ) {
            // The icon has no content description, so it gives the button no spoken label.
            Icon(imageVector = Icons.Default.KeyboardArrowUp, contentDescription = null)
        }
    }
}
