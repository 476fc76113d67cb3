/*
 * Immutable view of one tag at time now, built by TagTrack.snapshot, with derived display fields
 * recomputed on each access.
 */
package com.pelbetia.senseble.model

import com.pelbetia.senseble.senseid.SenseidBeacon
import com.pelbetia.senseble.senseid.TypeDef
import kotlin.math.sqrt

data class TagSnapshot(
    val mac: String,
    val beacon: SenseidBeacon,
    val rssi: Int,
    val ageMs: Long,
    val rate: Double,
    val count: Long,
    val firstSeenWallMs: Long,
    val history: List<Sample>,
    val now: Long,
) {
    val typeDef: TypeDef? get() = beacon.typeDef
    /**
     * True once no advert has arrived for more than 5 s.
     */
    val lost get() = ageMs > LOST_MS
    val values get() = beacon.values
    /**
     * Text after the last '-' of the type name, or the hex type such as 0x05 when the type is
     * unknown.
     */
    val shortName get() = typeDef?.name?.substringAfterLast('-')
        ?: "0x%02X".format(beacon.type)
    val macTail get() = mac.takeLast(5)
    /** Vector magnitude when the type groups X/Y/Z in the same unit. */
    val norm: Double? get() {
        // Needs X, Y and Z all present with values and sharing one unit; values 3, 4 and 0 give 5.
        val xyz = listOf("X", "Y", "Z").map { ax -> values.firstOrNull { it.def.magnitudeShort == ax } }
        if (xyz.any { it?.value == null }) return null
        if (xyz.map { it!!.def.unitShort }.distinct().size != 1) return null
        return sqrt(xyz.sumOf { it!!.value!! * it.value!! })
    }
    val normUnit: String? get() = values.firstOrNull { it.def.magnitudeShort == "X" }?.def?.unitShort

    companion object { const val LOST_MS = 5000L }
}
