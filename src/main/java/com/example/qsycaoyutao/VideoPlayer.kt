/*
 * Plays one video inside a card. Until the user presses play, the cover is shown with a play
 * control; then an ExoPlayer is built for the link and shown in a media3 PlayerView. The player
 * pauses when the screen's lifecycle pauses and is released when the player leaves composition.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.ImageLoader
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

/**
 * Entries are matched against the end of a lowercased path, so each one must be lowercase and keep
 * its leading dot.
 */
private val videoExtensions = listOf(".mp4", ".m3u8", ".mov", ".webm", ".mkv", ".flv", ".avi", ".ts")

/** True for links of video files or streams, judged by the path's extension. */
fun isVideoUrl(url: String): Boolean {
    // The query and fragment are cut first: "a/Clip.MP4?x=1#t" is tested as "a/clip.mp4" and
    // matches ".mp4", while without the cut the string would end in "#t" and nothing would match.
    val path = url.substringBefore('?').substringBefore('#').lowercase()
    // One matching suffix is enough; a link with no listed extension, such as a web page, returns
    // false.
    return videoExtensions.any { path.endsWith(it) }
}

@Composable
fun VideoPlayer(url: String, coverUrl: String?, modifier: Modifier, imageLoader: ImageLoader) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on url, so a new link gets a fresh state holding null and the card goes back to cover
    // and play button.
    val playerState = remember(url) { mutableStateOf<ExoPlayer?>(null) }
    // Read once so the branch below and the key of the last DisposableEffect see the same player.
    val player = playerState.value
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        // Null means play has not been pressed for this url yet.
        if (player == null) {
            // With a null or blank cover, only the play button shows on the black background.
            if (!coverUrl.isNullOrBlank()) {
                SubcomposeAsyncImage(
                    model = ImageRequest.Builder(context).data(coverUrl).crossfade(true).build(),
                    contentDescription = "视频封面",
                    imageLoader = imageLoader,
                    modifier = Modifier.fillMaxSize(),
                    loading = ComposableSingletonsMainActivity.coverLoading,
                    error = ComposableSingletonsMainActivity.coverError,
                    contentScale = ContentScale.Crop
                )
            }
            // The player is built only on click, so cards that are never played hold no ExoPlayer;
            // assigning the state recomposes into the else branch.
            IconButton(
                onClick = {
                    playerState.value = ExoPlayer.Builder(context).build().apply {
                        // Media item, then prepare, then playWhenReady, so playback starts on its
                        // own once enough is buffered.
                        setMediaItem(MediaItem.fromUri(url))
                        prepare()
                        playWhenReady = true
                    }
                },
                modifier = Modifier.size(64.dp),
                content = ComposableSingletonsMainActivity.playIcon
            )
        } else {
            // The factory runs once for this view and binds the player at creation.
            AndroidView(
                factory = { PlayerView(it).apply { this.player = player } },
                modifier = Modifier.fillMaxSize()
            )
            // Keyed on the owner and the player, so the observer is registered again when either
            // changes; the returned disposer is given both.
            DisposableEffect(lifecycleOwner, player) {
                // Only ON_PAUSE is handled, so resuming the screen does not restart playback from
                // here.
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_PAUSE) player.pause()
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                VideoPlayerObserverDisposer(lifecycleOwner, observer)
            }
        }
    }
    // Outside the Box, so it runs in both branches and again when the player goes from null to
    // built; a disposal result must be returned even when there is no player.
    DisposableEffect(player) {
        if (player != null) VideoPlayerPlayerDisposer(player, playerState) else VideoPlayerEmptyDisposer()
    }
}
