/*
 * Maps an index to the content type of the item at that position.
 */
package com.example.qsycaoyutao

private class ContentTypeLookup(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
