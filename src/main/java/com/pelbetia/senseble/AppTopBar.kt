/*
 * Renders the app's top bar, choosing its contents from the route string: the exact route "nearby"
 * gets a settings action and no navigation icon, while every other route gets a back button. The
 * title is handed to TopBarTitle with the same route and UI state.
 */
package com.pelbetia.senseble

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.pelbetia.senseble.model.UiState
import com.pelbetia.senseble.ui.theme.Background

/**
 * Top app bar for the navigation host. Shows the route title, a back arrow on sub-pages, and a
 * settings cog on the nearby/home page. Navigation callbacks use `remember` so they stay stable and
 * are not recreated on every recomposition.
 */
@Composable
internal fun AppTopBar(route: String, state: State<UiState>, nav: NavHostController) {
    // Bar container uses the theme background colour.
    val colors = TopAppBarDefaults.topAppBarColors(containerColor = Background)
    TopAppBar(
        title = { TopBarTitle(route, state) },
        navigationIcon = {
            // Back arrow on every sub-page — never on home (it IS home).
            if (route != "nearby") {
                // The explicit () -> Unit type discards the Boolean that popBackStack returns, so
                // the lambda fits IconButton's onClick; keying remember on nav rebuilds it only
                // when a different controller is passed.
                val back: () -> Unit = remember(nav) { { nav.popBackStack() } }
                IconButton(onClick = back) { BackIcon() }
            }
        },
        actions = {
            // Settings cog lives on home only.
            if (route == "nearby") {
                val openSettings = remember(nav) { { nav.navigate("settings") } }
                IconButton(onClick = openSettings) { SettingsIcon() }
            }
        },
        colors = colors,
    )
}

/** The bar's title: app name and scan status on "nearby", the tag's name on a tag, else "Settings". */
@Composable
internal fun TopBarTitle(route: String, state: State<UiState>) {
    when {
        route == "nearby" -> Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.app_name))
            Spacer(Modifier.width(10.dp))
            StatusPill(state.value.status)
        }
        // SenseidBeacon.name is the type's name, or names the unknown type.
        route.startsWith("tag/") ->
            Text(state.value.selected?.beacon?.name.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis)
        else -> Text("Settings")
    }
}

@Composable
internal fun BackIcon() = ComposableSingletonsMainActivityKt.backIcon()

@Composable
internal fun SettingsIcon() = ComposableSingletonsMainActivityKt.settingsIcon()
