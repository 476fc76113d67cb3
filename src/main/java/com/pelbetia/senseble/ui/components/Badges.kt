/*
 * Small coloured marks: SignalBars fills up to four bars with signal strength, TypeBadge shows a
 * tag type's short name, Pill a status, and BeaconRings is the listening emblem.
 */
package com.pelbetia.senseble.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.pelbetia.senseble.ui.theme.Outline

/** Bars lit for an RSSI: -60 dBm or more lights all four, each 10 dB less one fewer. */
private fun signalLevel(rssi: Int): Int = ((rssi + 100) / 10).coerceIn(0, 4)

/**
 * Bars are 7, 10, 13 and 16 dp tall, and bar i is lit when i ≤ level. Integer division truncates
 * toward zero: -75 gives 25/10 = 2 bars, -95 gives 0, and -105 gives -5/10 = 0, which coerceIn
 * keeps at 0.
 */
@Composable
fun SignalBars(rssi: Int, color: Color) {
    val level = signalLevel(rssi)
    Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
        for (i in 1..4) {
            Box(
                Modifier.width(4.dp).height((4 + 3 * i).dp)
                    .background(if (i <= level) color else Outline, RoundedCornerShape(1.dp))
            )
        }
    }
}

/**
 * A null text is drawn as an empty badge. The background is the same colour at 16% alpha, so the
 * label stays readable on its own tint.
 */
@Composable
fun TypeBadge(text: String?, color: Color) {
    Text(
        text.orEmpty(),
        Modifier.background(color.copy(alpha = 0.16f), RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * The outline is always drawn; the 16% fill appears only when active. The 8 dp dot carries the
 * full colour either way.
 */
@Composable
fun Pill(label: String, color: Color, modifier: Modifier = Modifier, active: Boolean = false) {
    Row(
        modifier.border(1.dp, color, CircleShape)
            .background(if (active) color.copy(alpha = 0.16f) else Color.Transparent, CircleShape)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Text(label, Modifier.padding(start = 6.dp), color = color, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * With r as half the smaller side (48 dp at 96 dp), the solid centre dot has radius 0.18r. The
 * three rings sit at 0.45r, 0.72r and 0.99r, fading to 75%, 50% and 25% alpha outward.
 */
@Composable
fun BeaconRings(color: Color) {
    Canvas(Modifier.size(96.dp)) {
        val r = size.minDimension / 2
        drawCircle(color, r * 0.18f)
        for (k in 1..3) drawCircle(color.copy(alpha = 1f - k * 0.25f), r * (0.18f + k * 0.27f), style = Stroke(2.dp.toPx()))
    }
}
