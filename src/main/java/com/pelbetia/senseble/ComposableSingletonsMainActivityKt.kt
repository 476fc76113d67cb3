/*
 * Holds two prebuilt composable lambdas that draw icons. The first draws a back arrow with the
 * default tint. The second draws a settings gear tinted InkMuted. Both set a content description
 * for accessibility.
 */
package com.pelbetia.senseble

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.pelbetia.senseble.ui.theme.InkMuted

internal object ComposableSingletonsMainActivityKt {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back"
        )
    }

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "Settings",
            tint = InkMuted,
        )
    }
}
