/*
 * Turns sensor readings and metadata into display text and colors: a unit code picks its label and
 * decimal count, numbers print with a US locale, and ages and bytes become short strings.
 */
package com.pelbetia.senseble.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.pelbetia.senseble.senseid.DataDef
import com.pelbetia.senseble.ui.theme.HumidityColor
import com.pelbetia.senseble.ui.theme.Ink
import com.pelbetia.senseble.ui.theme.KliskBlue
import com.pelbetia.senseble.ui.theme.KliskOrange
import com.pelbetia.senseble.ui.theme.SuccessGreen
import com.pelbetia.senseble.ui.theme.TempColor
import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.pow

// ───────────── Data formatting ─────────────
fun unitLabel(unitShort: String): String = when (unitShort) {
    "C" -> "°C"
    "NA" -> ""
    "gauss" -> "G"
    else -> unitShort
}

/**
 * Unknown units fall back to 2 decimals; gauss gets 3, so 0.1234 shows as 0.123.
 */
fun decimalsFor(unitShort: String): Int = when (unitShort) {
    "C" -> 1
    "%" -> 1
    "g" -> 2
    "gauss" -> 3
    else -> 2
}

fun formatValue(value: Double?, unitShort: String): String {
    if (value == null || value.isNaN()) return "—"
    return formatNumber(value, decimalsFor(unitShort))
}

/** Values that would round to zero are shown as zero, so they never read "-0.00". */
fun formatNumber(value: Double, decimals: Int): String {
    // Half of the last shown digit: with 2 decimals eps is 0.005, so -0.004 becomes 0.0 and prints
    // 0.00.
    val eps = 0.5 * 10.0.pow(-decimals)
    val v = if (value.absoluteValue < eps) 0.0 else value
    return String.format(Locale.US, "%.${decimals}f", v)
}

/** Human label for a datum: bare X/Y/Z magnitudes read as "X axis". */
fun labelOf(def: DataDef): String {
    // Applies only when the long and short names are both exactly X, Y or Z; otherwise the long
    // name is returned unchanged.
    if (def.magnitude == def.magnitudeShort && def.magnitude in listOf("X", "Y", "Z")) return "${def.magnitude} axis"
    return def.magnitude
}

/** Per-magnitude accent color (X/Y/Z axes, RH and temperature). */
@Composable
fun colorFor(def: DataDef): Color = colorFor(def.magnitudeShort)

@Composable
fun colorFor(magnitudeShort: String): Color = when (magnitudeShort) {
    "X" -> KliskBlue
    "Y" -> KliskOrange
    "Z" -> SuccessGreen
    "RH" -> HumidityColor
    "T" -> TempColor
    else -> Ink
}

/**
 * Integer division floors, so 1999 ms is 1 s and reads now, 59999 ms reads 59 s ago, and 125000 ms
 * reads 2 min ago.
 */
fun ageLabel(ageMs: Long): String {
    val s = ageMs / 1000
    if (s < 2) return "now"
    if (s < 60) return "$s s ago"
    return "${s / 60} min ago"
}

/** "AA BB CC" uppercase hex. */
fun hex(bytes: ByteArray): String = bytes.joinToString(" ") { "%02X".format(it) }
