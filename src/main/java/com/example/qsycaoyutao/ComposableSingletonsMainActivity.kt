/*
 * Holds twenty-one composable lambdas as fields of one object. Each field is built when the object
 * is first loaded, by wrapping a block with composableLambdaInstance and handing the result on as
 * the function type its callers expect (plain fields by a cast, the others through composableSlot). The fields come in three shapes: plain content with no
 * receiver, RowScope content, and SubcomposeAsyncImageScope slots that receive a Coil painter
 * state. No state is shared between fields, and callers need no call order beyond reading the
 * field they want.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Composable lambdas of MainActivity kept as singletons so they are created only once.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsMainActivity {
    /**
     * composableLambdaInstance takes an integer key, a tracked flag and the block. Every field
     * here uses a distinct key and passes false for tracked. Neither the cast nor composableSlot
     * verifies that the block matches the declared type.
     */
    internal val mainScreenContent: @Composable () -> Unit =
        composableLambdaInstance(294215121, false, mainScreenContentBlock) as @Composable () -> Unit

    internal val appContent: @Composable () -> Unit =
        composableLambdaInstance(985140797, false, appContentBlock) as @Composable () -> Unit

    /**
     * The RowScope receiver means this content is invoked inside a Row, where it can use row-only
     * modifiers such as weight.
     */
    internal val updateNowLabel: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(779326397, false, updateNowLabelBlock))

    internal val updateLaterLabel: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(-1214294924, false, updateLaterLabelBlock))

    internal val announcementTitle: @Composable () -> Unit =
        composableLambdaInstance(214120077, false, announcementTitleBlock) as @Composable () -> Unit

    internal val announcementOkLabel: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(-83508299, false, announcementOkLabelBlock))

    internal val clipboardCancelLabel: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(205311091, false, clipboardCancelLabelBlock))

    internal val clipboardDialogTitle: @Composable () -> Unit =
        composableLambdaInstance(1344906702, false, clipboardDialogTitleBlock) as @Composable () -> Unit

    internal val batchDownloadTitle: @Composable () -> Unit =
        composableLambdaInstance(334134832, false, batchDownloadTitleBlock) as @Composable () -> Unit

    internal val topBarTitle: @Composable () -> Unit =
        composableLambdaInstance(-197559989, false, topBarTitleBlock) as @Composable () -> Unit

    internal val profileIcon: @Composable () -> Unit =
        composableLambdaInstance(1202603200, false, profileIconBlock) as @Composable () -> Unit

    internal val linkFieldLabel: @Composable () -> Unit =
        composableLambdaInstance(1428851905, false, linkFieldLabelBlock) as @Composable () -> Unit

    internal val linkFieldPlaceholder: @Composable () -> Unit =
        composableLambdaInstance(-342414305, false, linkFieldPlaceholderBlock) as @Composable () -> Unit

    internal val updateDialogTitle: @Composable () -> Unit =
        composableLambdaInstance(-1458428028, false, updateDialogTitleBlock) as @Composable () -> Unit

    /**
     * Used as a SubcomposeAsyncImage loading slot, invoked with the Loading state while the image
     * request is still running.
     */
    internal val coverLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        composableSlot(composableLambdaInstance(-225718703, false, coverLoadingBlock))

    /**
     * Used as the matching error slot, invoked with the Error state, whose result carries the
     * failure that stopped the image from loading.
     */
    internal val coverError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        composableSlot(composableLambdaInstance(1533198727, false, coverErrorBlock))

    internal val parseButtonLabel: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(2146055650, false, parseButtonLabelBlock))

    /**
     * A second loading and error pair, registered under keys of its own, separate from coverLoading
     * and coverError.
     */
    internal val imageLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        composableSlot(composableLambdaInstance(378045374, false, imageLoadingBlock))

    internal val imageError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        composableSlot(composableLambdaInstance(-1114074936, false, imageErrorBlock))

    internal val playIcon: @Composable () -> Unit =
        composableLambdaInstance(-722156362, false, playIconBlock) as @Composable () -> Unit

    internal val linkFieldIcon: @Composable () -> Unit =
        composableLambdaInstance(-1725073029, false, linkFieldIconBlock) as @Composable () -> Unit
}

/**
 * Hands a composable lambda instance on as a slot type without a checked cast: an `as` cast to a
 * function type with a receiver or a parameter checks the arity and refuses ComposableLambdaImpl.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> composableSlot(lambda: Any): T = lambda as T

/**
 * A composable RowScope lambda as the plain three-argument function that a ComposableLambdaImpl
 * calls (it checks its block's arity, which a composable lambda instance does not pass).
 */
private fun rowBlock(content: @Composable RowScope.() -> Unit): (RowScope, Composer, Int) -> Unit {
    val block: (RowScope, Composer, Int) -> Unit = composableSlot(content)
    return { scope, composer, changed -> block(scope, composer, changed) }
}

/** The same for the image slots, which take a scope and a painter state. */
private fun <S, A> imageBlock(content: @Composable S.(A) -> Unit): (S, A, Composer, Int) -> Unit {
    val block: (S, A, Composer, Int) -> Unit = composableSlot(content)
    return { scope, state, composer, changed -> block(scope, state, composer, changed) }
}

// The blocks the object wraps, each named after its field.
internal val mainScreenContentBlock: @Composable () -> Unit = { MainScreen() }
internal val appContentBlock: @Composable () -> Unit =
    { MaterialTheme(content = ComposableSingletonsMainActivity.mainScreenContent) }
internal val updateNowLabelBlock = rowBlock { Text("立即更新") }
internal val updateLaterLabelBlock = rowBlock { Text("稍后再说") }
internal val announcementTitleBlock: @Composable () -> Unit = { Text("公告") }
internal val announcementOkLabelBlock = rowBlock { Text("知道了") }
internal val clipboardCancelLabelBlock = rowBlock { Text("取消") }
internal val clipboardDialogTitleBlock: @Composable () -> Unit = { Text("检测到链接，是否解析？") }
internal val batchDownloadTitleBlock: @Composable () -> Unit = { Text("批量下载") }
internal val topBarTitleBlock: @Composable () -> Unit = { Text(stringResource(R.string.app_name)) }
internal val profileIconBlock: @Composable () -> Unit = { Icon(Icons.Filled.Person, contentDescription = "我的") }
internal val linkFieldLabelBlock: @Composable () -> Unit = { Text("分享链接") }
internal val linkFieldPlaceholderBlock: @Composable () -> Unit = { Text("粘贴分享链接或分享文本") }
internal val updateDialogTitleBlock: @Composable () -> Unit = { Text("发现新版本") }
internal val coverLoadingBlock = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading> {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color.White) } }
internal val coverErrorBlock = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error> {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Icon(Icons.Filled.BrokenImage, null, tint = Color.White) } }
internal val parseButtonLabelBlock = rowBlock { Text("解析") }
internal val imageLoadingBlock = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading> {
    CircularProgressIndicator(Modifier.align(Alignment.Center)) }
internal val imageErrorBlock = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error> {
    Icon(Icons.Filled.BrokenImage, null, Modifier.align(Alignment.Center)) }
internal val playIconBlock: @Composable () -> Unit =
    { Icon(Icons.Filled.PlayCircle, contentDescription = "播放", modifier = Modifier.size(56.dp), tint = Color.White) }
internal val linkFieldIconBlock: @Composable () -> Unit = { Icon(Icons.Filled.Link, contentDescription = null) }
