/*
 * Builds an indexed lazy-list item that shows the tag at that index as a card, opening it by its
 * MAC.
 */
package com.pelbetia.senseble.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelbetia.senseble.model.TagSnapshot

fun NearbyTagItem(
    items: List<TagSnapshot>,
    onOpen: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val tag = items[i]
    TagCard(tag) { onOpen(tag.mac) }
}
