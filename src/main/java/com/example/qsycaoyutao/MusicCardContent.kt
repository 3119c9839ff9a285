/*
 * Draws a music row inside a card with a round play/pause toggle, a title and artist label, and a
 * download button. Playback state lives in MutableState holders owned by the caller, so one
 * ExoPlayer is built on the first play and then reused by every later toggle. Downloads are
 * tracked in two shared snapshot maps: the cleaned URL maps to a timestamp id, and that id maps to
 * a Float progress value. Both entries are written here before the download job is launched on
 * Dispatchers.IO.
 */
package com.example.qsycaoyutao

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.qsycaoyutao.network.ApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no mutable state of its own, so everything the UI changes lands in the state and maps the
 * caller passed in.
 */
class MusicCardContent(
    private val context: Context,
    private val musicUrl: String,
    private val scope: CoroutineScope,
    private val isMusicPlaying: MutableState<Boolean>,
    private val musicPlayer: MutableState<ExoPlayer?>,
    private val response: ApiResponse,
    private val activeDownloads: SnapshotStateMap<String, Long>,
    private val downloadProgress: SnapshotStateMap<Long, Float>
) {
    @Composable
    fun ColumnScope.Content() {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(48.dp).clip(CircleShape)
                    .background(MaterialTheme.colorScheme.onTertiaryContainer.copy(0.1f))
                    .clickable {
                        // Pausing keeps the player in musicPlayer, so the next tap resumes the
                        // same instance instead of building a new one.
                        if (isMusicPlaying.value) {
                            musicPlayer.value?.pause()
                            isMusicPlaying.value = false
                        } else {
                            // A player is built only when none exists yet, and the URL is cleaned
                            // first by removing backticks and trimming spaces, so "` song.mp3 `"
                            // becomes "song.mp3".
                            if (musicPlayer.value == null) {
                                val player = ExoPlayer.Builder(context).build()
                                player.setMediaItem(MediaItem.fromUri(Uri.parse(musicUrl.replace("`", "").trim())))
                                player.prepare()
                                // The listener is given the player and the playing flag, and it is
                                // attached before play is called below.
                                player.addListener(MusicPlayerListener(player, isMusicPlaying))
                                musicPlayer.value = player
                            }
                            // This runs on both the fresh and the reused player, so the flag set
                            // next matches either path.
                            musicPlayer.value?.play()
                            isMusicPlaying.value = true
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The icon is chosen from isMusicPlaying on each recomposition, so it changes
                // whenever that shared state changes.
                Icon(
                    if (isMusicPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                    "Play/Pause Music",
                    tint = MaterialTheme.colorScheme.onTertiaryContainer
                )
            }
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the labels all the remaining width, which pushes the download
            // button to the end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    "背景音乐",
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                // A fixed placeholder is shown when the author or the nickname is null.
                Text(
                    response.author?.nickname ?: "未知艺术家",
                    color = MaterialTheme.colorScheme.onTertiaryContainer.copy(0.7f),
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The URL is cleaned the same way as for playback, so both use the same key. The id is
            // the current time in milliseconds. Tapping again for the same URL replaces its id,
            // and the older progress entry stays in the map.
            IconButton(
                onClick = {
                    val url = musicUrl.replace("`", "").trim()
                    val title = "music_${System.currentTimeMillis()}"
                    val tempId = System.currentTimeMillis()
                    activeDownloads[url] = tempId
                    downloadProgress[tempId] = 0f
                    scope.launch(Dispatchers.IO) {
                        downloadMusic(url, title, context, downloadProgress, tempId, activeDownloads, scope)
                    }
                },
                modifier = Modifier.background(
                    MaterialTheme.colorScheme.onTertiaryContainer,
                    CircleShape
                ).size(40.dp)
            ) {
                // The icon is given both shared maps, so it redraws as their entries change.
                DownloadStatusIcon(musicUrl, activeDownloads, downloadProgress)
            }
        }
    }
}
