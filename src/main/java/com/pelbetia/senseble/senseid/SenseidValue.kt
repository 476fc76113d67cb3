/*
 * Pairs a field definition with its raw number and an optional converted value.
 */
package com.pelbetia.senseble.senseid

data class SenseidValue(
    val def: DataDef,
    val raw: Number,
    val value: Double?
)
