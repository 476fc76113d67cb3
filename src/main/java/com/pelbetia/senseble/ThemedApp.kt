/*
 * Wraps MainActivity's App content in SenseBLETheme using the given dark flag.
 */
package com.pelbetia.senseble

import androidx.compose.runtime.Composable

import com.pelbetia.senseble.ui.theme.SenseBLETheme

@Composable
internal fun themedApp(isDark: Boolean, activity: MainActivity) {
  SenseBLETheme(isDark) { activity.App() }
}
