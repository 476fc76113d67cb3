/*
 * Builds a lazy-list item that shows a problem panel, passing through the fix callback and the
 * current scan status.
 */
package com.pelbetia.senseble.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelbetia.senseble.model.ScanStatus
import com.pelbetia.senseble.model.UiState

internal fun NearbyProblemItem(
    problem: Problem,
    onFix: (ScanStatus) -> Unit,
    state: UiState,
): @Composable LazyItemScope.() -> Unit = {
    ProblemPanel(problem, onFix, state.status)
}
