/*
 * Holds one note: its title, type, cover link and list of items.
 */
package com.example.qsycaoyutao.network

data class Note(
    val cover_url: String?,
    val items: List<NoteItem>?,
    val title: String?,
    val type: String?
)
