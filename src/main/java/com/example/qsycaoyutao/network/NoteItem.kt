/*
 * Describes one item of a note by its type and link.
 */
package com.example.qsycaoyutao.network

data class NoteItem(
    val type: String?,
    val url: String?
)
