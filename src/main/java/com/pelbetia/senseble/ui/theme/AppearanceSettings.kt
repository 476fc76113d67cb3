/*
 * Keeps the chosen theme mode as Compose state, seeded from SharedPreferences at construction.
 * select changes the state and the stored value together, and isDark turns the mode into a light
 * or dark choice during composition.
 */
package com.pelbetia.senseble.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** App-wide appearance state, persisted in SharedPreferences. Falls back to
 *  [ThemeMode.SYSTEM] when no valid mode is stored. */
class AppearanceSettings(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * A missing key becomes an empty string, so valueOf throws and runCatching yields SYSTEM; an
     * unrecognised stored name falls back the same way.
     */
    var mode: ThemeMode by mutableStateOf(
        runCatching { ThemeMode.valueOf(prefs.getString(KEY, null) ?: "") }.getOrDefault(ThemeMode.SYSTEM)
    )
        /**
         * Outside code must go through select so that storage stays in sync with the state.
         */
        private set

    fun select(newMode: ThemeMode) {
        mode = newMode
        // apply writes asynchronously, so it does not block the caller.
        prefs.edit().putString(KEY, newMode.name).apply()
    }

    /**
     * Must run in composition because the SYSTEM case reads the current system dark setting.
     */
    @Composable
    fun isDark(): Boolean = when (mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

    private companion object { const val KEY = "theme" }
}
