/*
 * Builds the Home destination: it takes a url and type that another screen left in this entry's
 * saved state, clears them, passes them to HomeScreen as initial values, and sends profile clicks
 * to the Profile screen.
 */
package com.example.qsycaoyutao

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class MainScreenHomeDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
                    val url = backStackEntry.savedStateHandle.get<String>("url")
                    val type = backStackEntry.savedStateHandle.get<String>("type")

                    // Removing the keys makes the handoff one-shot, so a later recomposition reads
                    // null instead of replaying the same url.
                    if (url != null) backStackEntry.savedStateHandle.remove<String>("url")
                    if (type != null) backStackEntry.savedStateHandle.remove<String>("type")

                    HomeScreen(
                        initialUrl = url,
                        initialType = type,
                        onProfileClick = {
                            navController.navigate(Screen.Profile.route) {
                                // Saving state while popping to the start destination, together
                                // with restoreState below, lets Home come back as it was left.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    )
    }
}
