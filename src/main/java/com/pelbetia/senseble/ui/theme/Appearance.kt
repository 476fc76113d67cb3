/*
 * Composition local carrying AppearanceSettings; reading it without a provider throws.
 */
package com.pelbetia.senseble.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalAppearance = staticCompositionLocalOf<AppearanceSettings> { error("AppearanceSettings not provided") }
