/*
 * Adapts a per-tag content type function to an index lookup; an out-of-range index fails on the
 * list access.
 */
package com.pelbetia.senseble.ui.screens

import com.pelbetia.senseble.model.TagSnapshot

/** Looks up the content type of the item at a given index. */
class NearbyItemContentType(
    private val contentType: (TagSnapshot) -> Any?,
    private val items: List<TagSnapshot>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
