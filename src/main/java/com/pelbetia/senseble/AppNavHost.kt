/*
 * Sets up the app's navigation graph with three routes: a nearby-device list, a tag screen keyed
 * by a MAC string, and settings. Each screen reads the shared UiState through the same State
 * object, so recomposition follows state changes. User actions go to MainActivity's handlers.
 */
package com.pelbetia.senseble

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.pelbetia.senseble.model.UiState
import com.pelbetia.senseble.ui.screens.SettingsScreen

@Composable
internal fun MainActivity.appNavHost(padding: PaddingValues, nav: NavHostController, state: State<UiState>) {
    // The scaffold's insets pad the whole host, and the app opens on the nearby list.
    NavHost(nav, startDestination = "nearby", modifier = Modifier.padding(padding)) {

        composable("nearby") { NearbyContent(nav, this@appNavHost, state)(this, it) }

        // DetailContent reads the mac argument and selects that tag in the view model.
        composable(
            route = "tag/{mac}",
            arguments = listOf(navArgument("mac") { type = NavType.StringType })
        ) {
            DetailContent(this@appNavHost, state)(this, it)
        }

        composable("settings") {
            // Member references pass MainActivity's demo and link handlers, along with the
            // current demo flag and vm.definitions.
            SettingsScreen(
                state.value.demo,
                this@appNavHost::setDemo,
                vm.definitions,
                this@appNavHost::openUrl
            )
        }
    }
}
