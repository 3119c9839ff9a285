/*
 * Maps a grid index to the content type derived from the item there.
 */
package com.example.qsycaoyutao

private class ContentTypeLookup2(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
