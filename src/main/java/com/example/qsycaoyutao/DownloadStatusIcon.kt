/*
 * Shows a track's download state from the same shared maps that downloadMusic fills and clears.
 * While activeDownloads holds an id for the track's cleaned URL, a progress ring is drawn.
 * Otherwise a download icon is drawn. Because the maps are snapshot state, the view switches
 * between the two on its own.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DownloadStatusIcon(
    musicUrl: String,
    activeDownloads: SnapshotStateMap<String, Long>,
    downloadProgress: SnapshotStateMap<Long, Float>
) {
    // The URL is cleaned the same way as the key used in activeDownloads, so " `x` " becomes "x"
    // and the lookup matches.
    val cleanUrl = musicUrl.replace("`", "").trim()
    val downloadId = activeDownloads[cleanUrl]

    if (downloadId != null) {
        // Progress is read inside the lambda so only the indicator reacts to updates
        val progress = remember(downloadId) { { downloadProgress[downloadId] ?: 0f } }
        CircularProgressIndicator(
            progress = progress,
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.tertiaryContainer,
            trackColor = MaterialTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.3f)
        )
    } else {
        Icon(
            Icons.Default.Download,
            contentDescription = "Download",
            tint = MaterialTheme.colorScheme.tertiaryContainer
        )
    }
}
