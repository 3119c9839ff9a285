/*
 * Renders one note of a lazy grid as a clickable rounded card, given the item's index. The note
 * comes from items by index. The click handler is built from notes, that note and the
 * shared selectedNoteIndex state. The card body is built from the cleaned cover URL, the context,
 * the note and imageLoader.
 */
package com.example.qsycaoyutao

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import com.example.qsycaoyutao.network.Note

/** 网格中的单条笔记卡片 Composable。 */
internal class NoteGridItem(
    private val items: List<Note>,
    private val notes: List<Note>,
    private val selectedNoteIndex: MutableState<Int?>,
    private val context: Context,
    private val imageLoader: ImageLoader
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val note = items[index]
        // 去掉封面地址中的反引号和首尾空白
        val imageUrl = note.cover_url?.replace("`", "")?.trim()
        val itemModifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
        // Keyed on notes and note, so a new handler is built only when either changes, not
        // on every recomposition.
        val itemOnClick: () -> Unit = remember(notes, note) {
            NoteSelectAction(notes, note, selectedNoteIndex)
        }
        // Keyed on all four inputs, so a changed cover URL or loader rebuilds the body.
        val itemContent = remember(imageUrl, context, note, imageLoader) {
            NoteCardContent(imageUrl, context, note, imageLoader)
        }
        // Putting clickable on the card's own modifier makes the whole card surface the tap
        // target.
        Card(
            modifier = itemModifier.clickable(onClick = itemOnClick),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) { with(itemContent) { Content() } }
    }
}
