/*
 * Renders the body of a home card in a column: an optional cover image loaded through the given
 * Coil image loader, then the note's title. Each part is drawn only when its string is non-blank,
 * so a note with neither produces an empty column. The cover keeps a 0.75 width-to-height ratio
 * and is cropped to fill it. While the image loads, a centered spinner shows; if loading fails, a
 * plain surface-variant box shows instead.
 */
package com.example.qsycaoyutao

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.example.qsycaoyutao.network.Note

class NoteCardContent(
    private val coverUrl: String?,
    private val context: Context,
    private val note: Note,
    private val imageLoader: ImageLoader
) {
    @Composable
    fun ColumnScope.Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (!coverUrl.isNullOrBlank()) {
                // The request is rebuilt on every recomposition from the current context and URL,
                // and it fades the image in once it arrives.
                val request = ImageRequest.Builder(context).data(coverUrl).crossfade(enable = true).build()
                // With aspectRatio(0.75f), a card 180dp wide gets an image 240dp tall, and
                // ContentScale.Crop trims the picture to that box.
                SubcomposeAsyncImage(
                    model = request,
                    contentDescription = note.title,
                    imageLoader = imageLoader,
                    modifier = Modifier.fillMaxWidth().aspectRatio(0.75f),
                    loading = {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    },
                    error = {
                        Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant))
                    },
                    contentScale = ContentScale.Crop
                )
            }
            // The title is limited to two lines, and text past that is cut off.
            if (!note.title.isNullOrBlank()) {
                Text(
                    text = note.title,
                    modifier = Modifier.padding(8.dp),
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
