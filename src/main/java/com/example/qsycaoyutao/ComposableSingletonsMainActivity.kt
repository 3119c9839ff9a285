/*
 * Holds twenty-one composable lambdas as fields of one object. Each field is built when the object
 * is first loaded, by wrapping a block with composableLambdaInstance and casting the result to the
 * function type its callers expect. The fields come in three shapes: plain content with no
 * receiver, RowScope content, and SubcomposeAsyncImageScope slots that receive a Coil painter
 * state. No state is shared between fields, and callers need no call order beyond reading the
 * field they want.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Composable lambdas of MainActivity kept as singletons so they are created only once.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MainActivityKt` {
    /**
     * composableLambdaInstance takes an integer key, a tracked flag and the block. Every field
     * here uses a distinct key and passes false for tracked. The cast is unchecked, which is why
     * the object suppresses UNCHECKED_CAST, so the compiler does not verify that the block matches
     * the declared type.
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
        composableLambdaInstance(779326397, false, ComposableSingletonsMainActivity15) as @Composable RowScope.() -> Unit

    internal val lambda_4: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-1214294924, false, ComposableSingletonsMainActivity16) as @Composable RowScope.() -> Unit

    internal val lambda_5: @Composable () -> Unit =
        composableLambdaInstance(214120077, false, ComposableSingletonsMainActivity17) as @Composable () -> Unit

    internal val lambda_6: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-83508299, false, ComposableSingletonsMainActivity18) as @Composable RowScope.() -> Unit

    internal val lambda_7: @Composable RowScope.() -> Unit =
        composableLambdaInstance(205311091, false, ComposableSingletonsMainActivity19) as @Composable RowScope.() -> Unit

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
        composableLambdaInstance(-225718703, false, ComposableSingletonsMainActivity7) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit

    /**
     * Used as the matching error slot, invoked with the Error state, whose result carries the
     * failure that stopped the image from loading.
     */
    internal val lambda_16: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        composableLambdaInstance(1533198727, false, ComposableSingletonsMainActivity8) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit

    internal val lambda_17: @Composable RowScope.() -> Unit =
        composableLambdaInstance(2146055650, false, ComposableSingletonsMainActivity9) as @Composable RowScope.() -> Unit

    /**
     * A second loading and error pair, registered under keys of its own, separate from lambda_15
     * and lambda_16.
     */
    internal val lambda_18: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        composableLambdaInstance(378045374, false, ComposableSingletonsMainActivity10) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit

    internal val lambda_19: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        composableLambdaInstance(-1114074936, false, ComposableSingletonsMainActivity11) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit

    /**
     * lambda_20 and lambda_21 wrap blocks 13 and 14, so the gap between field and block numbers
     * continues to the end of the object.
     */
    internal val lambda_20: @Composable () -> Unit =
        composableLambdaInstance(-722156362, false, ComposableSingletonsMainActivity13) as @Composable () -> Unit

    internal val lambda_21: @Composable () -> Unit =
        composableLambdaInstance(-1725073029, false, ComposableSingletonsMainActivity14) as @Composable () -> Unit
}
