/*
 * The app's start: MainActivity loads the saved user and settings, then shows MainScreen, a
 * navigation host over the Home, Profile and History screens. Fixed slot contents come from
 * ComposableSingletonsMainActivity.
 */
package com.example.qsycaoyutao

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Profile : Screen("profile")
    object History : Screen("history")
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserManager.init(this)
        setContent(content = ComposableSingletonsMainActivity.appContent)
    }
}

@Composable
fun MainScreen() {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Screen.Home.route) {
        composable(Screen.Home.route) { MainScreenHomeDestination(navController)(this, it) }
        composable(Screen.Profile.route) { MainScreenProfileDestination(navController)(this, it) }
        composable(Screen.History.route) { MainScreenHistoryDestination(navController)(this, it) }
    }
}
