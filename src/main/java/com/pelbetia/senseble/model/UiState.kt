package com.pelbetia.senseble.model

/** Immutable UI state. */
data class UiState(
    val tags: List<TagSnapshot> = emptyList(),
    val selected: TagSnapshot? = null,
    val status: ScanStatus = ScanStatus.STOPPED,
    /** True while in demo mode. */
    val demo: Boolean = false,
)
