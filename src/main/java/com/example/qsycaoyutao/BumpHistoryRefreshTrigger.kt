/*
 * Each call changes the trigger value: for example, 4 becomes 5 and 4 is returned.
 */
package com.example.qsycaoyutao

/** 在 [withContext] Main 内调用：递增 [UserManager.historyRefreshTrigger] 并返回递增前的旧值。 */
internal suspend fun bumpHistoryRefreshTrigger(): Int {
    val prev = UserManager.historyRefreshTrigger
    UserManager.historyRefreshTrigger = prev + 1
    return prev
}
