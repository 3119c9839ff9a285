/*
 * Draws the title row above an opened note and lets the user return to the grid. The back button
 * clears the selected note index and animates the shared LazyGridState to where that note sits in
 * the grid.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.qsycaoyutao.network.Note
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Header row of the note detail: shows the title and a button that closes
 * the detail and scrolls the grid back to the selected note.
 */
internal class HomeScreenNoteItem(
    private val note: Note,
    private val scope: CoroutineScope,
    private val listState: LazyGridState,
    private val selectedNoteIndexState: MutableState<Int?>,
    private val announcementState: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A note with a null title falls back to the fixed heading 作品详情.
            Text(
                text = note.title ?: "作品详情",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            val onClick = remember(scope, listState) {
                {
                    // The index is read before selectedNoteIndexState is cleared, since clearing
                    // it closes the detail; when no note was selected, nothing is scrolled.
                    val index = selectedNoteIndexState.value
                    selectedNoteIndexState.value = null
                    if (index != null) {
                        // Grid items placed before the notes: two fixed ones plus the announcement, if shown
                        val offset = (if (announcementState.value.length > 0) 1 else 0) + 2
                        // With an announcement shown and note index 3, the target is 1 + 2 + 3 =
                        // 6; coerceAtLeast keeps a negative index from giving a target below zero.
                        val targetIndex = (offset + index).coerceAtLeast(0)
                        // animateScrollToItem suspends, so it runs in a coroutine on the given
                        // scope rather than in the click handler itself.
                        scope.launch {
                            listState.animateScrollToItem(targetIndex)
                        }
                    }
                }
            }
            TextButton(
                onClick = onClick
            ) {
                Text("返回")
            }
        }
    }
}
