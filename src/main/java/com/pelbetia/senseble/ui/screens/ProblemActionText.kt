/*
 * Builds row content that shows only the given problem's action text.
 */
package com.pelbetia.senseble.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun ProblemActionText(
    p: Problem,
): @Composable RowScope.() -> Unit = {
    Text(p.action.orEmpty())
}
