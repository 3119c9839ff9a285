/*
 * Resolves a grid span for an index by fetching that item from items and passing it, with the
 * scope, to span.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanLookup2(
    val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
