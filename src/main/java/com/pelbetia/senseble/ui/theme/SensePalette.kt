/*
 * The semantic colours of one appearance; Color.kt builds the light and dark instances.
 */
package com.pelbetia.senseble.ui.theme

import androidx.compose.ui.graphics.Color

data class SensePalette(
    val background: Color,
    val surface: Color,
    val surfaceRaised: Color,
    val outline: Color,
    val ink: Color,
    val inkMuted: Color,
    val temperature: Color,
    val humidity: Color,
    val success: Color,
    val warning: Color,
    val error: Color,
)
