/*
 * The Home screen: it owns every state that HomeScreenContent draws, loads the config from the
 * user server once (announcement, popup announcement, home-page limit, update prompt), offers a
 * copied link when the screen resumes, loads the next page of a home page as the grid nears its
 * end, and shows the batch download dialog. The header card body and the announcement, loading
 * and footer rows of the grid are here too.
 */
package com.example.qsycaoyutao

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.ImageLoader
import com.example.qsycaoyutao.network.ApiResponse
import com.example.qsycaoyutao.network.ConfigResponse
import com.example.qsycaoyutao.network.RetrofitClient
import com.example.qsycaoyutao.network.UserRetrofitClient
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.withContext

private val linkPattern = Regex("https?://[^\\s，。]+")

/**
 * One Gson instance serves both directions of apiResponseSaver.
 */
private val gson = Gson()

/** Keeps a parsed response (with the notes and items loaded so far) in the screen's saved state. */
private val apiResponseSaver = Saver<ApiResponse?, String>(
    save = { it?.let(gson::toJson) },
    restore = { gson.fromJson(it, ApiResponse::class.java) }
)

/**
 * Holds every piece of screen state and hands the same holders to HomeScreenContent, performParse
 * and the dialogs, so a write in one place shows everywhere. State kept with rememberSaveable
 * survives recreation and trips to other screens. State kept with plain remember starts over when
 * Home re-enters composition: download progress, the batch counters and the open dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(initialUrl: String?, initialType: String?, onProfileClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered so every card in the grid shares one loader and its memory cache, instead of a
    // new loader on each recomposition.
    val imageLoader = remember { ImageLoader.Builder(context).crossfade(true).build() }
    // The result callback is empty, so after the system dialog the user taps download again,
    // because startBatchDownload returns right after launching the request.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
    val listState = rememberLazyGridState()
    // derivedStateOf makes readers recompose only when the answer flips, not on every scroll; it
    // turns true once the third item is the first one visible.
    val showReturnToTop = remember { derivedStateOf { listState.firstVisibleItemIndex > 1 } }

    val announcement = remember { mutableStateOf("") }
    val inputUrl = rememberSaveable { mutableStateOf("") }
    // Maps a download id to the fraction written, from 0 to 1; performParse clears it on each
    // successful parse.
    val downloadProgress = remember { mutableStateMapOf<Long, Float>() }
    // Maps a link to the id of its running download; an entry leaves when its download reports the
    // end, and a successful parse clears the whole map.
    val activeDownloads = remember { mutableStateMapOf<String, Long>() }
    // What was parsed and the config's limit survive a trip to Profile or History and back
    val isHomePageMode = rememberSaveable { mutableStateOf(false) }
    val currentParsedUrl = rememberSaveable { mutableStateOf("") }
    // Saved as one JSON string through apiResponseSaver, so the pages loaded so far come back
    // after recreation without a new request.
    val apiResponse = rememberSaveable(stateSaver = apiResponseSaver) { mutableStateOf<ApiResponse?>(null) }
    // Null means no note is opened; the load-more effect does nothing while a note is opened.
    val selectedNoteIndex = rememberSaveable { mutableStateOf<Int?>(null) }
    val errorMsg = rememberSaveable { mutableStateOf("") }
    // Not saveable, so a request cut off by recreation does not leave the parse button disabled.
    val isLoading = remember { mutableStateOf(false) }
    val xhsLimitEnabled = rememberSaveable { mutableStateOf(false) }
    // The config's daily cap on xhs home-page parses; performParse compares it with UserManager's
    // count for today.
    val xhsDailyLimit = rememberSaveable { mutableIntStateOf(0) }
    // The four batch counters are shared by every batch started here; startBatchDownload zeroes
    // them only when completed has caught up with total.
    val batchDownloadTotal = remember { mutableIntStateOf(0) }
    val batchDownloadCompleted = remember { mutableIntStateOf(0) }
    val batchDownloadSuccess = remember { mutableIntStateOf(0) }
    val batchDownloadFailed = remember { mutableIntStateOf(0) }
    val showBatchDownloadDialog = remember { mutableStateOf(false) }
    val showClipboardDialog = remember { mutableStateOf(false) }
    // Saveable, so a link that was already offered is not offered again after recreation.
    val clipboardUrl = rememberSaveable { mutableStateOf("") }
    val popupAnnouncement = remember { mutableStateOf("") }
    // Non-null only while a newer version is offered; its fields fill the update dialog.
    val update = remember { mutableStateOf<ConfigResponse?>(null) }

    // Binds all the screen's holders to performParse, so a link from History passes the same
    // login, limit and state rules as the parse button.
    fun parse(url: String, type: String? = null) = performParse(
        context, onProfileClick, downloadProgress, activeDownloads, scope, isHomePageMode, inputUrl,
        currentParsedUrl, apiResponse, selectedNoteIndex, errorMsg, isLoading, xhsLimitEnabled, xhsDailyLimit, url, type
    )

    // State that the screen reads is written on the main thread
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the config loads again each time Home enters composition, such as on
        // coming back from Profile; Retrofit's suspend call does the network work off the main
        // thread.
        withContext(Dispatchers.Main) {
            try {
                val config = UserRetrofitClient.apiService.getConfig()
                announcement.value = config.announcement ?: ""
                // A missing flag counts as off. A missing limit becomes 0, and with the limit on,
                // performParse then refuses every xhs home-page parse, since any count for today
                // is at least 0.
                xhsLimitEnabled.value = config.xhs_homepage_limit_enabled == true
                xhsDailyLimit.intValue = config.xhs_homepage_daily_limit ?: 0
                // Shown only when enabled and the text is non-blank. The flag is set first, so the
                // reload on each return to Home does not show it again while UserManager keeps the
                // flag.
                if (config.popup_announcement_enabled == true && !config.popup_announcement_text.isNullOrBlank() &&
                    !UserManager.hasShownPopupAnnouncement
                ) {
                    UserManager.hasShownPopupAnnouncement = true
                    popupAnnouncement.value = config.popup_announcement_text
                }
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                // A missing version_code reads as 0 and never prompts. For example, a server value
                // of 12 against an installed 11 stores the config and opens the update dialog.
                if ((config.version_code ?: 0) > PackageInfoCompat.getLongVersionCode(info)) update.value = config
            } catch (e: Exception) {
                // On failure the defaults stand: no announcement, no limit and no update prompt.
                e.printStackTrace()
            }
        }
    }

    // A link picked in History is parsed once on arrival
    LaunchedEffect(initialUrl) {
        // Runs again whenever initialUrl changes; a null or blank value parses nothing, and type
        // can force home-page mode.
        if (!initialUrl.isNullOrBlank()) parse(initialUrl, initialType)
    }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Read on every resume, so coming back from another app with a copied link offers
                // that link.
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Only the first clip item is read; an empty clip gives null and no dialog.
                val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()
                val link = text?.let { linkPattern.find(it)?.value }
                if (link != null && link != currentParsedUrl.value && link != clipboardUrl.value) {
                    clipboardUrl.value = link
                    showClipboardDialog.value = true
                }
            }
        }
        // Added each time the effect starts; LifecycleObserverDisposable receives the owner and
        // the observer as the effect's result for when it leaves.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Next page of a home page once the grid nears its end
    LaunchedEffect(listState) {
        // Emits the grid's item count when the last visible item is among the last three, else -1.
        // With 20 items, seeing index 17 emits 20 and seeing index 16 emits -1.
        snapshotFlow {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            if (info.totalItemsCount > 0 && last >= info.totalItemsCount - 3) info.totalItemsCount else -1
        }.distinctUntilChanged().filter { it > 0 }.collect {
            // distinctUntilChanged lets one count trigger one load. After a page grows the grid to
            // 40, the next load waits for index 37. A failed load is tried again only after
            // scrolling away, which emits -1, and back.
            withContext(Dispatchers.Main) {
                val current = apiResponse.value ?: return@withContext
                val cursor = current.current_max_cursor
                // Loads only for a home page with no note opened, no request running, more pages
                // reported and a cursor to send.
                if (!isHomePageMode.value || selectedNoteIndex.value != null || isLoading.value || !current.hasMore() || cursor == null) {
                    return@withContext
                }
                // The same flag disables the parse button and shows the spinner row, so a parse
                // from the button cannot overlap a page load.
                isLoading.value = true
                try {
                    // Sends the saved link with the cursor; unlike the first page, this call does
                    // not add to the xhs daily count.
                    val next = RetrofitClient.apiService.parseHomePage(currentParsedUrl.value, cursor)
                    // A missing success flag counts as success; only an explicit false is an
                    // error.
                    if (next.success != false) {
                        // Appends the new notes and items to those loaded so far and takes the
                        // next has_more and cursor; other fields, such as tips, stay from the
                        // first page.
                        apiResponse.value = current.copy(
                            notes = current.notes.orEmpty() + next.notes.orEmpty(),
                            items = current.items.orEmpty() + next.items.orEmpty(),
                            has_more = next.has_more,
                            current_max_cursor = next.current_max_cursor
                        )
                    } else {
                        errorMsg.value = next.msg ?: next.message ?: "加载更多失败"
                    }
                } catch (e: Exception) {
                    errorMsg.value = "加载更多失败: ${e.localizedMessage}"
                } finally {
                    // Cleared in finally, so a request that throws still lets the next trigger
                    // load.
                    isLoading.value = false
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsMainActivity.topBarTitle,
                actions = { IconButton(onClick = onProfileClick, content = ComposableSingletonsMainActivity.profileIcon) }
            )
        }
    ) { innerPadding ->
        HomeScreenContent(
            Modifier, listState, context, onProfileClick, scope, imageLoader, permissionLauncher, announcement,
            inputUrl, downloadProgress, activeDownloads, isHomePageMode, currentParsedUrl, apiResponse,
            selectedNoteIndex, errorMsg, isLoading, xhsLimitEnabled, xhsDailyLimit, batchDownloadTotal,
            batchDownloadCompleted, batchDownloadSuccess, batchDownloadFailed, showBatchDownloadDialog, showReturnToTop
        )(innerPadding)
    }

    // Shown while the text is non-empty; either way of closing clears it.
    if (popupAnnouncement.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { popupAnnouncement.value = "" },
            confirmButton = { TextButton(onClick = { popupAnnouncement.value = "" }, content = ComposableSingletonsMainActivity.announcementOkLabel) },
            title = ComposableSingletonsMainActivity.announcementTitle,
            text = { Text(popupAnnouncement.value) }
        )
    }
    // With force_update true, the dialog has no dismiss button, ignores dismiss requests and stays
    // open after the link is opened.
    update.value?.let { config ->
        val force = config.force_update == true
        AlertDialog(
            onDismissRequest = { if (!force) update.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (!config.download_url.isNullOrBlank()) {
                            // Opens the download link with whatever app handles ACTION_VIEW; a
                            // blank link opens nothing.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.download_url)))
                        }
                        if (!force) update.value = null
                    },
                    content = ComposableSingletonsMainActivity.updateNowLabel
                )
            },
            dismissButton = if (force) null else {
                { TextButton(onClick = { update.value = null }, content = ComposableSingletonsMainActivity.updateLaterLabel) }
            },
            title = ComposableSingletonsMainActivity.updateDialogTitle,
            text = { Text("${config.version_name ?: ""}\n${config.update_description ?: ""}") }
        )
    }
    // The confirm button comes from HomeScreenButtonContent, given the dialog flag, the copied
    // link and the parse state. Cancel only hides the dialog, and clipboardUrl keeps the link so
    // it is not offered again.
    if (showClipboardDialog.value) {
        AlertDialog(
            onDismissRequest = { showClipboardDialog.value = false },
            confirmButton = {
                HomeScreenButtonContent(
                    context, onProfileClick, scope, showClipboardDialog, clipboardUrl, downloadProgress, activeDownloads,
                    isHomePageMode, inputUrl, currentParsedUrl, apiResponse, selectedNoteIndex, errorMsg, isLoading,
                    xhsLimitEnabled, xhsDailyLimit
                )()
            },
            dismissButton = { TextButton(onClick = { showClipboardDialog.value = false }, content = ComposableSingletonsMainActivity.clipboardCancelLabel) },
            title = ComposableSingletonsMainActivity.clipboardDialogTitle,
            text = { Text(clipboardUrl.value) }
        )
    }
    // Hiding this dialog does not stop the downloads: their callbacks keep updating the counters,
    // and the next batch opens the dialog again.
    if (showBatchDownloadDialog.value) {
        AlertDialog(
            onDismissRequest = { showBatchDownloadDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showBatchDownloadDialog.value = false }) {
                    HomeScreenBatchLabel(batchDownloadCompleted, batchDownloadTotal)(this)
                }
            },
            title = ComposableSingletonsMainActivity.batchDownloadTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    val total = batchDownloadTotal.intValue
                    Text("总数: $total  已完成: ${batchDownloadCompleted.intValue}")
                    Text("成功: ${batchDownloadSuccess.intValue}  失败: ${batchDownloadFailed.intValue}")
                    // Shows the fraction of items finished, so 3 of 8 gives 0.375; with a total of
                    // 0 the bar shows full.
                    LinearProgressIndicator(
                        progress = { if (total > 0) batchDownloadCompleted.intValue.toFloat() / total else 1f },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        )
    }
}

/** Body of the header card: the link field, the parse button, the error and the daily count left. */
@Composable
internal fun HomeCardContent(
    context: Context,
    onNavigateToProfile: () -> Unit,
    scope: CoroutineScope,
    inputUrlState: MutableState<String>,
    downloadProgress: SnapshotStateMap<Long, Float>,
    activeDownloads: SnapshotStateMap<String, Long>,
    isHomePageModeState: MutableState<Boolean>,
    currentParsedUrlState: MutableState<String>,
    apiResponseState: MutableState<ApiResponse?>,
    selectedNoteIndexState: MutableState<Int?>,
    errorMsgState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    xhsLimitEnabledState: MutableState<Boolean>,
    xhsDailyLimitState: MutableIntState
) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The field writes straight into the shared input state; performParse later writes the
        // trimmed link back.
        OutlinedTextField(
            value = inputUrlState.value,
            onValueChange = { inputUrlState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsMainActivity.linkFieldLabel,
            placeholder = ComposableSingletonsMainActivity.linkFieldPlaceholder,
            leadingIcon = ComposableSingletonsMainActivity.linkFieldIcon,
            maxLines = 3
        )
        if (errorMsgState.value.isNotEmpty()) {
            Text(errorMsgState.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        if (xhsLimitEnabledState.value && UserManager.isLoggedIn()) {
            // Today's remaining parses, clamped at 0: with a limit of 5 and 7 counted, it shows 0
            // / 5.
            val left = (xhsDailyLimitState.intValue - UserManager.getTodayXhsHomepageCount()).coerceAtLeast(0)
            Text(
                "今日小红书主页解析剩余: $left / ${xhsDailyLimitState.intValue}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.secondary
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Disabled while any request runs, including a page load, so the button starts only
            // one parse at a time.
            Button(
                onClick = {
                    performParse(
                        context, onNavigateToProfile, downloadProgress, activeDownloads, scope, isHomePageModeState,
                        inputUrlState, currentParsedUrlState, apiResponseState, selectedNoteIndexState, errorMsgState,
                        isLoadingState, xhsLimitEnabledState, xhsDailyLimitState, inputUrlState.value
                    )
                },
                enabled = !isLoadingState.value,
                modifier = Modifier.weight(1f),
                content = ComposableSingletonsMainActivity.parseButtonLabel
            )
            if (isLoadingState.value) {
                Spacer(Modifier.width(12.dp))
                CircularProgressIndicator(modifier = Modifier.size(28.dp))
            }
        }
    }
}

/**
 * Draws even an empty text; callers choose when to show the card.
 */
@Composable
internal fun announcementContent(announcement: MutableState<String>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Campaign, contentDescription = null, tint = MaterialTheme.colorScheme.onSecondaryContainer)
            Spacer(Modifier.width(8.dp))
            Text(announcement.value, color = MaterialTheme.colorScheme.onSecondaryContainer)
        }
    }
}

/** Spinner while the next page loads; a closing line once the home page has no more notes. */
@Composable
internal fun loadingContent(isLoading: MutableState<Boolean>, apiResponse: MutableState<ApiResponse?>) {
    Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        when {
            // Loading takes precedence over the end line; with no response yet, the comparison is
            // null and nothing shows.
            isLoading.value -> CircularProgressIndicator(modifier = Modifier.size(28.dp))
            apiResponse.value?.hasMore() == false -> Text("没有更多了", color = MaterialTheme.colorScheme.outline)
        }
    }
}

@Composable
internal fun footerContent(apiResponse: MutableState<ApiResponse?>) {
    // The response's tips stay under the grid; blank or missing tips draw nothing.
    val tips = apiResponse.value?.tips
    if (!tips.isNullOrBlank()) {
        Text(
            tips,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.outline
        )
    }
}
