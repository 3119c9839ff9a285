/*
 * Maps an index to the non-null key of the item at that index.
 */
package com.example.qsycaoyutao

private class ItemKeyLookup(
    val key: (Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
