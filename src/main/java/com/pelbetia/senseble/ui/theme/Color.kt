/*
 * Defines fixed brand colors and two palettes, light and dark. The active palette travels through
 * a composition local that falls back to DarkPalette when no provider is present. Composable
 * getters read each semantic color from whichever palette the nearest provider supplies, so
 * callers never pick a palette themselves.
 */
package com.pelbetia.senseble.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Pelbetia brand colors.
val KliskBlue = Color(0xFF0080FF)
/**
 * Unlike the palette entries, the brand colors stay the same in light and dark mode.
 */
val KliskOrange = Color(0xFFFF8000)

/** Dark mode palette. */
val DarkPalette = SensePalette(
    background = Color(0xFF0F1113),
    surface = Color(0xFF16191C),
    surfaceRaised = Color(0xFF1D2125),
    outline = Color(0xFF2A2F34),
    ink = Color(0xFFF2F4F6),
    inkMuted = Color(0xFF8A949C),
    temperature = Color(0xFFFF6B4A),
    humidity = Color(0xFF3DB2FF),
    success = Color(0xFF2EBD6B),
    warning = Color(0xFFF2B01E),
    error = Color(0xFFE5484D),
)

/** Light mode palette. */
val LightPalette = SensePalette(
    background = Color(0xFFF3F5F7),
    surface = Color(0xFFFFFFFF),
    surfaceRaised = Color(0xFFEBEEF2),
    outline = Color(0xFFDDE2E7),
    ink = Color(0xFF12161A),
    inkMuted = Color(0xFF5D6772),
    temperature = Color(0xFFE04B2A),
    humidity = Color(0xFF0B7FD0),
    success = Color(0xFF1F9D57),
    warning = Color(0xFFB8790B),
    error = Color(0xFFD92F35),
)

/** Active palette. Defaults to the dark palette when none is provided. */
val LocalSensePalette = staticCompositionLocalOf { DarkPalette }

// Semantic accessors backed by the active palette.
val Background: Color @Composable get() = LocalSensePalette.current.background
/**
 * Each getter reads LocalSensePalette.current at call time, so it can only be used inside
 * composition. It returns the entry from the nearest provided palette, or from DarkPalette when
 * none is provided.
 */
val Surface: Color @Composable get() = LocalSensePalette.current.surface
val SurfaceRaised: Color @Composable get() = LocalSensePalette.current.surfaceRaised
val Outline: Color @Composable get() = LocalSensePalette.current.outline
val Ink: Color @Composable get() = LocalSensePalette.current.ink
val InkMuted: Color @Composable get() = LocalSensePalette.current.inkMuted
val TempColor: Color @Composable get() = LocalSensePalette.current.temperature
val HumidityColor: Color @Composable get() = LocalSensePalette.current.humidity
/**
 * These status names keep their color words, but the values come from the palette's success,
 * warning and error slots, so they change with the palette.
 */
val SuccessGreen: Color @Composable get() = LocalSensePalette.current.success
val WarningYellow: Color @Composable get() = LocalSensePalette.current.warning
val ErrorRed: Color @Composable get() = LocalSensePalette.current.error
