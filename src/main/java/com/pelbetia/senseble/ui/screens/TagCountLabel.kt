/*
 * Builds a lazy-list item that shows the number of tags in small muted text.
 */
package com.pelbetia.senseble.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pelbetia.senseble.model.UiState
import com.pelbetia.senseble.ui.theme.InkMuted

/**
 * Singular only for exactly one tag, plural otherwise including zero; demo mode appends a marker,
 * so three tags read 3 tags · simulated.
 */
internal fun TagCountLabel(
    state: UiState,
): @Composable LazyItemScope.() -> Unit = {
    Text(
        "${state.tags.size.let { if (it == 1) "1 tag" else "$it tags" }}${if (state.demo) " · simulated" else ""}",
        style = MaterialTheme.typography.labelMedium,
        color = InkMuted,
    )
}
