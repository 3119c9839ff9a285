/*
 * Turns an item key function into an index key by first reading items[index].
 */
package com.example.qsycaoyutao

import com.example.qsycaoyutao.network.MediaItem

class HomeGridKey(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
