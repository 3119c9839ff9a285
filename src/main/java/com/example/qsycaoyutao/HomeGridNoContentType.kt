/*
 * Maps every item, whatever its value, to a null content type.
 */
package com.example.qsycaoyutao

// Default content type for grid items: none.
object HomeGridNoContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
