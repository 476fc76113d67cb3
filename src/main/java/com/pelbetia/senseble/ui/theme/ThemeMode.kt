/*
 * The appearance choices that AppearanceSettings stores and the settings screen offers.
 */
package com.pelbetia.senseble.ui.theme

enum class ThemeMode(val label: String) {
    SYSTEM("System"),
    LIGHT("Light"),
    DARK("Dark"),
}
