/*
 * Click handler that stores the note's first matching position in the list as the selected index,
 * ignoring notes not found there.
 */
package com.example.qsycaoyutao

import androidx.compose.runtime.MutableState
import com.example.qsycaoyutao.network.Note

internal class NoteSelectAction(
    private val notes: List<Note>,
    private val note: Note,
    private val selectedNoteIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        val index = notes.indexOf(note)
        if (index >= 0) {
            selectedNoteIndex.value = index
        }
    }
}
