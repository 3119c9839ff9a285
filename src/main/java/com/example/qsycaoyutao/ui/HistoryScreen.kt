/*
 * The logged-in user's parse history from the user server, newest first. It reloads when
 * UserManager.historyRefreshTrigger changes; tapping an entry hands its link and type back.
 */
package com.example.qsycaoyutao.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.HistoryItem
import com.example.qsycaoyutao.network.UserRetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onBack: () -> Unit, onUrlSelected: (String, String) -> Unit) {
    // The user is read during composition and is a key of the effect below, so switching users
    // loads that user's list.
    val user = UserManager.currentUser
    // These states are remembered without keys, so they live across recomposition but start empty
    // again when the screen re-enters composition.
    val history = remember { mutableStateOf<List<HistoryItem>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    // Whenever the user or the refresh trigger changes, the running load is cancelled and a new
    // one starts.
    LaunchedEffect(user, UserManager.historyRefreshTrigger) {
        withContext(Dispatchers.Main) {
            // With no user nothing is fetched; the when below shows the login prompt instead.
            if (user == null) return@withContext
            loading.value = true
            try {
                val response = UserRetrofitClient.apiService.getHistory(user)
                // The list is replaced even when success is false, and null data becomes an empty
                // list.
                history.value = response.data.orEmpty()
                // A success clears the message left by an earlier failure, so the list can show
                // again.
                error.value = if (response.success) "" else "加载失败"
            } catch (e: Exception) {
                // On a network error the old list is kept but the message is set, and the when
                // below then shows the message, not the list.
                error.value = "网络错误: ${e.localizedMessage}"
            } finally {
                // Loading is reset on both the success and the error path.
                loading.value = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("解析历史") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } }
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
            // Branch order sets what wins: the spinner appears only while loading with an empty
            // list, so a reload keeps old entries visible, and any error message hides even a
            // filled list.
            when {
                user == null -> Text("请先登录后查看解析历史")
                loading.value && history.value.isEmpty() -> CircularProgressIndicator()
                error.value.isNotEmpty() -> Text(error.value, color = MaterialTheme.colorScheme.error)
                history.value.isEmpty() -> Text("暂无解析记录")
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(history.value) { item ->
                        Card(modifier = Modifier.fillMaxWidth().clickable { onUrlSelected(item.url, item.type ?: "video") }) {
                            Column(Modifier.padding(12.dp)) {
                                Text(item.title ?: item.url, style = MaterialTheme.typography.titleSmall)
                                Text(
                                    "${if (item.type == "homepage") "主页" else "作品"} · ${item.time ?: ""}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.outline
                                )
                                // The full link is kept to one line under the title, which falls
                                // back to the link when the title is null.
                                Text(item.url, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                            }
                        }
                    }
                }
            }
        }
    }
}
