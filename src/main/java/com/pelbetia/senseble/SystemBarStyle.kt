/*
 * Turns on edge-to-edge drawing for a MainActivity, choosing dark or light bar styling from
 * isDark.
 */
package com.pelbetia.senseble

import android.graphics.Color
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge

// Transparent system bars, with icon contrast matching the theme
internal fun applySystemBarStyle(isDark: Boolean, activity: MainActivity) {
  val statusBarStyle = if (isDark) {
      SystemBarStyle.dark(Color.TRANSPARENT)
  } else {
      SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
  }
  // One style object drives both status and navigation bars, so both get the same contrast.
  activity.enableEdgeToEdge(
      statusBarStyle = statusBarStyle,
      navigationBarStyle = statusBarStyle
  )
}
