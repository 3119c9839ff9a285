/*
 * Because every item gets null, the grid treats all items as one content type.
 */
package com.example.qsycaoyutao

/** 不区分内容类型：所有条目都返回 null。 */
private object NoItemContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
