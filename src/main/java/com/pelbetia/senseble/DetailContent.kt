/*
 * Binds the tag detail route to the view model: the mac argument becomes the view model's
 * selection while the entry is shown, and DetailScreen receives the selected tag only once it
 * matches.
 */
package com.pelbetia.senseble

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import com.pelbetia.senseble.model.UiState
import com.pelbetia.senseble.ui.screens.DetailScreen

/** Tag detail route content; selects the MAC into the view model and clears it on leave. */
internal class DetailContent(private val activity: MainActivity, private val state: State<UiState>) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, e: NavBackStackEntry) {
        val mac = e.arguments?.getString("mac")
        // Keyed on mac, so a changed argument first disposes the old effect, clearing the
        // selection, then selects the new MAC; a missing argument selects null.
        DisposableEffect(mac) { activity.vm.select(mac); onDispose { activity.vm.select(null) } }
        // Only show the selection once it matches the route's MAC.
        val s = state.value.selected?.takeIf { it.mac == mac }
        DetailScreen(s, openUrl = activity::openUrl)
    }
}
