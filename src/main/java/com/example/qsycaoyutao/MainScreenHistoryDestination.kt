/*
 * Builds the History destination: back pops the stack, and picking an entry writes its url and
 * type into the Home entry's saved state before navigating to Home, where
 * MainScreenHomeDestination reads and clears them.
 */
package com.example.qsycaoyutao

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import com.example.qsycaoyutao.ui.HistoryScreen

class MainScreenHistoryDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
                    HistoryScreen(
                        onBack = { navController.popBackStack() },
                        onUrlSelected = { url, type ->
                             // Navigate back to Home with arguments
                             // Try to set data on Home entry if it exists
                             try {
                                 // getBackStackEntry throws when no entry matches the route; the
                                 // catch then only prints the trace, and Home opens without the
                                 // selection.
                                 navController.getBackStackEntry(Screen.Home.route).savedStateHandle["url"] = url
                                 navController.getBackStackEntry(Screen.Home.route).savedStateHandle["type"] = type
                             } catch (e: Exception) {
                                 e.printStackTrace()
                             }

                             navController.navigate(Screen.Home.route) {
                                 // Pop up to start destination; Profile and History are not
                                 // saved, so the next 我的 opens Profile and not this screen
                                 popUpTo(navController.graph.findStartDestination().id) {
                                     saveState = false
                                 }
                                 // launchSingleTop keeps a Home entry already on top from being
                                 // duplicated, so the values written above stay on the entry whose
                                 // saved state Home reads.
                                 launchSingleTop = true
                                 restoreState = true
                             }
                        }
                    )
    }
}
