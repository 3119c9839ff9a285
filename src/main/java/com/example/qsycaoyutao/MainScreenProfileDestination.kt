/*
 * Builds the Profile destination, whose history action pushes the History screen onto the back
 * stack without popping anything.
 */
package com.example.qsycaoyutao

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.qsycaoyutao.ui.ProfileScreen

class MainScreenProfileDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
                    // Because History is pushed on top of this screen, popping back from it
                    // returns here.
                    ProfileScreen(
                        onHistoryClick = {
                            navController.navigate(Screen.History.route)
                        }
                    )
    }
}
