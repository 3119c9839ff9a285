/*
 * Renders the download-all button's content: an icon, a small gap and a bold caption with a count.
 * In home-page mode with a valid selected note, the count is that note's items. Otherwise it is
 * the response's top-level items.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.qsycaoyutao.network.ApiResponse

// 下载全部按钮内容
@Composable
fun DownloadAllButtonContent(
    response: ApiResponse,
    isHomePageMode: MutableState<Boolean>,
    selectedNoteIndex: MutableState<Int?>
) {
    Icon(Icons.Filled.DownloadForOffline, null)
    Spacer(Modifier.width(8.dp))
    
    val downloadAllCount = if (isHomePageMode.value) {
        // 首页模式下的动态计数
        val notes = response.notes ?: emptyList()
        val selectedIndex = selectedNoteIndex.value
        // An index outside the notes, such as 3 when there are two notes, falls back to the
        // top-level count instead of failing.
        if (selectedIndex != null && selectedIndex in notes.indices) {
            notes[selectedIndex].items?.size ?: 0
        } else {
            response.items?.size ?: 0
        }
    } else {
        // 非首页模式下的计数
        response.items?.size ?: 0
    }
    Text("一键下载全部 ($downloadAllCount)", fontWeight = FontWeight.SemiBold)
}
