/*
 * SenseBLETheme provides the light or dark SensePalette through LocalSensePalette and a
 * MaterialTheme built from it, with Oxanium as the typeface. Mono is the one monospace style.
 */
package com.pelbetia.senseble.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.pelbetia.senseble.R

private val Oxanium = FontFamily(Font(R.font.oxanium))

/**
 * Deliberately not Oxanium, so identifiers such as MAC addresses keep fixed-width glyphs at 13 sp
 * in either theme.
 */
val Mono = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)

/**
 * copy keeps each style's size, weight and spacing and swaps only the family.
 */
private fun TextStyle.oxanium() = copy(fontFamily = Oxanium)

/** Built once: the styles the screens use, in Oxanium. */
private val SenseTypography = Typography().run {
    // Styles not listed here, such as displayLarge, keep Material's default font.
    copy(
        displaySmall = displaySmall.oxanium(),
        headlineSmall = headlineSmall.oxanium(),
        titleLarge = titleLarge.oxanium(),
        titleMedium = titleMedium.oxanium(),
        bodyLarge = bodyLarge.oxanium(),
        bodyMedium = bodyMedium.oxanium(),
        bodySmall = bodySmall.oxanium(),
        labelLarge = labelLarge.oxanium(),
        labelMedium = labelMedium.oxanium(),
        labelSmall = labelSmall.oxanium(),
    )
}

@Composable
fun SenseBLETheme(isDark: Boolean, content: @Composable () -> Unit) {
    // The same boolean chooses both the SensePalette and the Material base scheme, so the two
    // always describe the same appearance.
    val p = if (isDark) DarkPalette else LightPalette
    val base = if (isDark) darkColorScheme() else lightColorScheme()
    // primary, onPrimary and secondary are the same in light and dark. Roles not overridden here
    // keep the base scheme's defaults.
    val scheme = base.copy(
        primary = KliskBlue,
        onPrimary = Color.White,
        secondary = KliskOrange,
        background = p.background,
        onBackground = p.ink,
        surface = p.surface,
        onSurface = p.ink,
        surfaceVariant = p.surfaceRaised,
        onSurfaceVariant = p.inkMuted,
        outline = p.outline,
        error = p.error,
    )
    // The palette is provided around MaterialTheme, so content can read either the semantic
    // colours or the scheme, and both come from p.
    CompositionLocalProvider(LocalSensePalette provides p) {
        MaterialTheme(colorScheme = scheme, typography = SenseTypography, content = content)
    }
}
