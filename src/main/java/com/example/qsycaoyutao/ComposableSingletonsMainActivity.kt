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
object `ComposableSingletons$MainActivityKt` {
    /**
     * composableLambdaInstance takes an integer key, a tracked flag and the block. Every field
     * here uses a distinct key and passes false for tracked. Neither the cast nor composableSlot
     * verifies that the block matches the declared type.
     */
    internal val lambda_1: @Composable () -> Unit =
        composableLambdaInstance(294215121, false, ComposableSingletonsMainActivity1) as @Composable () -> Unit

    internal val lambda_2: @Composable () -> Unit =
        composableLambdaInstance(985140797, false, ComposableSingletonsMainActivity12) as @Composable () -> Unit

    /**
     * The RowScope receiver means this content is invoked inside a Row, where it can use row-only
     * modifiers such as weight.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(779326397, false, ComposableSingletonsMainActivity15))

    internal val lambda_4: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(-1214294924, false, ComposableSingletonsMainActivity16))

    internal val lambda_5: @Composable () -> Unit =
        composableLambdaInstance(214120077, false, ComposableSingletonsMainActivity17) as @Composable () -> Unit

    internal val lambda_6: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(-83508299, false, ComposableSingletonsMainActivity18))

    internal val lambda_7: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(205311091, false, ComposableSingletonsMainActivity19))

    internal val lambda_8: @Composable () -> Unit =
        composableLambdaInstance(1344906702, false, ComposableSingletonsMainActivity20) as @Composable () -> Unit

    internal val lambda_9: @Composable () -> Unit =
        composableLambdaInstance(334134832, false, ComposableSingletonsMainActivity21) as @Composable () -> Unit

    /**
     * Field numbers do not follow block numbers: lambda_10 wraps
     * ComposableSingletonsMainActivity2. Check the named block rather than assuming a field's
     * number matches it.
     */
    internal val lambda_10: @Composable () -> Unit =
        composableLambdaInstance(-197559989, false, ComposableSingletonsMainActivity2) as @Composable () -> Unit

    internal val lambda_11: @Composable () -> Unit =
        composableLambdaInstance(1202603200, false, ComposableSingletonsMainActivity3) as @Composable () -> Unit

    internal val lambda_12: @Composable () -> Unit =
        composableLambdaInstance(1428851905, false, ComposableSingletonsMainActivity4) as @Composable () -> Unit

    internal val lambda_13: @Composable () -> Unit =
        composableLambdaInstance(-342414305, false, ComposableSingletonsMainActivity5) as @Composable () -> Unit

    internal val lambda_14: @Composable () -> Unit =
        composableLambdaInstance(-1458428028, false, ComposableSingletonsMainActivity6) as @Composable () -> Unit

    /**
     * Used as a SubcomposeAsyncImage loading slot, invoked with the Loading state while the image
     * request is still running.
     */
    internal val lambda_15: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        composableSlot(composableLambdaInstance(-225718703, false, ComposableSingletonsMainActivity7))

    /**
     * Used as the matching error slot, invoked with the Error state, whose result carries the
     * failure that stopped the image from loading.
     */
    internal val lambda_16: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        composableSlot(composableLambdaInstance(1533198727, false, ComposableSingletonsMainActivity8))

    internal val lambda_17: @Composable RowScope.() -> Unit =
        composableSlot(composableLambdaInstance(2146055650, false, ComposableSingletonsMainActivity9))

    /**
     * A second loading and error pair, registered under keys of its own, separate from lambda_15
     * and lambda_16.
     */
    internal val lambda_18: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        composableSlot(composableLambdaInstance(378045374, false, ComposableSingletonsMainActivity10))

    internal val lambda_19: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        composableSlot(composableLambdaInstance(-1114074936, false, ComposableSingletonsMainActivity11))

    /**
     * lambda_20 and lambda_21 wrap blocks 13 and 14, so the gap between field and block numbers
     * continues to the end of the object.
     */
    internal val lambda_20: @Composable () -> Unit =
        composableLambdaInstance(-722156362, false, ComposableSingletonsMainActivity13) as @Composable () -> Unit

    internal val lambda_21: @Composable () -> Unit =
        composableLambdaInstance(-1725073029, false, ComposableSingletonsMainActivity14) as @Composable () -> Unit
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

// The blocks the object wraps, named by block number (see each field for its slot).
internal val ComposableSingletonsMainActivity1: @Composable () -> Unit = { MainScreen() }
internal val ComposableSingletonsMainActivity12: @Composable () -> Unit =
    { MaterialTheme(content = `ComposableSingletons$MainActivityKt`.lambda_1) }
internal val ComposableSingletonsMainActivity15 = rowBlock { Text("立即更新") }
internal val ComposableSingletonsMainActivity16 = rowBlock { Text("稍后再说") }
internal val ComposableSingletonsMainActivity17: @Composable () -> Unit = { Text("公告") }
internal val ComposableSingletonsMainActivity18 = rowBlock { Text("知道了") }
internal val ComposableSingletonsMainActivity19 = rowBlock { Text("取消") }
internal val ComposableSingletonsMainActivity20: @Composable () -> Unit = { Text("检测到链接，是否解析？") }
internal val ComposableSingletonsMainActivity21: @Composable () -> Unit = { Text("批量下载") }
internal val ComposableSingletonsMainActivity2: @Composable () -> Unit = { Text(stringResource(R.string.app_name)) }
internal val ComposableSingletonsMainActivity3: @Composable () -> Unit = { Icon(Icons.Filled.Person, contentDescription = "我的") }
internal val ComposableSingletonsMainActivity4: @Composable () -> Unit = { Text("分享链接") }
internal val ComposableSingletonsMainActivity5: @Composable () -> Unit = { Text("粘贴分享链接或分享文本") }
internal val ComposableSingletonsMainActivity6: @Composable () -> Unit = { Text("发现新版本") }
internal val ComposableSingletonsMainActivity7 = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading> {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color.White) } }
internal val ComposableSingletonsMainActivity8 = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error> {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Icon(Icons.Filled.BrokenImage, null, tint = Color.White) } }
internal val ComposableSingletonsMainActivity9 = rowBlock { Text("解析") }
internal val ComposableSingletonsMainActivity10 = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading> {
    CircularProgressIndicator(Modifier.align(Alignment.Center)) }
internal val ComposableSingletonsMainActivity11 = imageBlock<SubcomposeAsyncImageScope, AsyncImagePainter.State.Error> {
    Icon(Icons.Filled.BrokenImage, null, Modifier.align(Alignment.Center)) }
internal val ComposableSingletonsMainActivity13: @Composable () -> Unit =
    { Icon(Icons.Filled.PlayCircle, contentDescription = "播放", modifier = Modifier.size(56.dp), tint = Color.White) }
internal val ComposableSingletonsMainActivity14: @Composable () -> Unit = { Icon(Icons.Filled.Link, contentDescription = null) }
