/*
 * Adapts a per-tag key function into an index lookup over a fixed list of tags.
 */
package com.pelbetia.senseble.ui.screens

import com.pelbetia.senseble.model.TagSnapshot

/** Looks up the key of the item at a given index. */
class NearbyItemKey(
    private val key: (TagSnapshot) -> Any,
    private val items: List<TagSnapshot>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
