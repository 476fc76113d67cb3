/*
 * Adapts the home route to the navigation graph's composable signature: an instance holds the
 * controller, activity and UI state, and invoking it reads the current state and hands
 * NearbyScreen three callbacks.
 */
package com.pelbetia.senseble

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pelbetia.senseble.model.UiState
import com.pelbetia.senseble.ui.screens.NearbyScreen

/**
 * Home (nearby) screen route content. Builds itself from a nav controller + the live UI state.
 * Tapping a tag opens its detail route; the scan callbacks are method references on [MainActivity].
 */
internal class NearbyContent(
    private val nav: NavHostController,
    private val activity: MainActivity,
    private val state: State<UiState>,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        // Reading state.value here makes this screen recompose on every UI state change; the MAC
        // is URI-encoded so its colons become %3A inside the tag/ path.
        NearbyScreen(
            state.value,
            remember(nav) { { mac: String -> nav.navigate("tag/${Uri.encode(mac)}") } },
            activity::fix,
            activity::setDemo,
        )
    }
}
