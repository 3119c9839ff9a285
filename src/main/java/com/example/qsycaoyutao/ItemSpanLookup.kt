/*
 * Adapts a per-item span function to the index-based span callback a lazy grid expects, by looking
 * each index up in items.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** 网格跨度查找：按索引取出条目后交给 [span] 计算跨度。 */
private class ItemSpanLookup(
    val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        return span(scope, items[i])
    }
}
