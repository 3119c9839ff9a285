/*
 * Draws the header row of a parsed result: a circular avatar loaded with Coil beside a title and
 * an author name taken from an ApiResponse. For both the avatar URL and the nickname, the author
 * is read from author first and author_info second. isHomePageModeState only changes the fallback
 * title used when response.title is null. Content extends ColumnScope, so it must be called from
 * within a Column.
 */
package com.example.qsycaoyutao

import android.content.Context

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.getAvatarUrl

internal class HomeCardBody(
    private val response: ApiResponse,
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val isHomePageModeState: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // author is tried before author_info. If author exists but getAvatarUrl returns null,
            // author_info is still consulted. When both yield null, no image is drawn.
            val avatarUrl = response.author?.getAvatarUrl() ?: response.author_info?.getAvatarUrl()
            if (avatarUrl != null) {
                val cleanAvatarUrl = avatarUrl.replace("`", "").trim()
                SubcomposeAsyncImage(
                    model = ImageRequest.Builder(context).data(cleanAvatarUrl).crossfade(true).build(),
                    contentDescription = "Avatar",
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .border(2.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.2f), CircleShape),
                    contentScale = ContentScale.Crop
                )
                // The spacer sits inside the if, so without an avatar the text column starts right
                // at the row's padding with no extra gap.
                Spacer(Modifier.width(16.dp))
            }

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A non-null title wins, even if it is empty. Otherwise, in home-page mode the
                // nickname is used (author, then author_info, then "主页"), and in other modes "无标题"
                // is shown.
                val title = response.title ?: if (isHomePageModeState.value) {
                    response.author?.nickname ?: response.author_info?.nickname ?: "主页"
                } else {
                    "无标题"
                }
                // maxLines = 2 caps the header height for long titles.
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2
                )

                Spacer(modifier = Modifier.height(4.dp))

                // This uses the same nickname chain as the title fallback, but ends in "未知作者". In
                // home-page mode with a null title, the same name can therefore appear on both
                // lines.
                val authorName = response.author?.nickname ?: response.author_info?.nickname ?: "未知作者"
                Text(
                    text = authorName,
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
