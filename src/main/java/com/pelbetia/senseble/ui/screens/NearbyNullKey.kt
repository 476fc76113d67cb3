/*
 * A key function that returns null for every tag snapshot.
 */
package com.pelbetia.senseble.ui.screens

import com.pelbetia.senseble.model.TagSnapshot

object NearbyNullKey : (TagSnapshot) -> Nothing? {
    override fun invoke(tag: TagSnapshot): Nothing? = null
}
