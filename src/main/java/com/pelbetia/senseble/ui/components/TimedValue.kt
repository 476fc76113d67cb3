package com.pelbetia.senseble.ui.components

/** A value [v] paired with its timestamp [t]. */
class TimedValue(val t: Long, val v: Double)
