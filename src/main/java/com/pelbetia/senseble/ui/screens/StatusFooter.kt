/*
 * The list item above the tags: the tag count line that TagCountLabel builds.
 */
package com.pelbetia.senseble.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelbetia.senseble.model.UiState

@Composable
internal fun LazyItemScope.StatusFooter(state: UiState) {
    TagCountLabel(state)(this)
}
