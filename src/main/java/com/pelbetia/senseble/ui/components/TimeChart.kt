/*
 * Renders a labelled time-series card in Compose. TimeChart picks a display window from the age of
 * the first sample, keeps only in-window non-NaN samples, and shows the latest value with its min
 * and max. When at least two samples remain, it hands them to Chart. Chart draws on a Canvas: a
 * padded Y range, four grid lines labelled in a left axis strip, then a min/max-per-bucket
 * downsampled path that breaks where samples are more than gapMs apart. chartX and chartY map time
 * and value to pixels, with now at the right edge.
 */
package com.pelbetia.senseble.ui.components

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelbetia.senseble.ui.formatNumber
import com.pelbetia.senseble.ui.theme.InkMuted
import com.pelbetia.senseble.ui.theme.Outline
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max

/** One labelled time-series panel. Points more than gapMs apart are not connected. */
@Composable
fun TimeChart(
    label: String,
    unit: String,
    decimals: Int,
    color: Color,
    data: List<TimedValue>,
    now: Long,
    modifier: Modifier = Modifier,
    maxWindowMs: Long = 5 * 60_000L,
    gapMs: Long = 3_000L,
) {
    // 30 s window, then 60 s, then growing in whole-minute steps when older data exists (never past max).
    val windowMs = run {
        val age = data.firstOrNull()?.let { now - it.t } ?: 0L
        // The first element is taken as the oldest sample, so data is expected oldest first; empty
        // data gives age 0 and a 30 s window. For example, age 150 s gives 150000 / 60000 = 2,
        // plus 1, so a 3 min window, capped at maxWindowMs.
        when {
            age <= 30_000L -> 30_000L
            age <= 60_000L -> 60_000L
            else -> minOf(maxWindowMs, (age / 60_000L + 1) * 60_000L)
        }
    }
    // Dropping NaN keeps minOf, maxOf and the Y range finite.
    val shown = data.filter { now - it.t <= windowMs && !it.v.isNaN() }
    Panel(modifier = modifier.fillMaxWidth()) {
        // Header: label + live value
        SectionLabel(label, color = color)
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                // Shows a dash when no sample is in the window.
                Text(
                    text = shown.lastOrNull()?.let { formatNumber(it.v, decimals) } ?: "—",
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.width(3.dp))
                Text(
                    unit,
                    style = MaterialTheme.typography.titleMedium,
                    color = InkMuted,
                    modifier = Modifier.padding(bottom = 3.dp),
                )
            }
            // Guarded because minOf and maxOf throw on an empty list.
            if (shown.isNotEmpty()) {
                val mn = shown.minOf { it.v }
                val mx = shown.maxOf { it.v }
                Text(
                    "min ${formatNumber(mn, decimals)} · max ${formatNumber(mx, decimals)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = InkMuted,
                    modifier = Modifier.padding(bottom = 5.dp),
                )
            }
        }
        Spacer(Modifier.height(10.dp))

        // Chart
        if (shown.size < 2) {
            // A line needs two points, and Chart's minOf needs a non-empty list.
            Box(
                Modifier.fillMaxWidth().height(130.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Waiting for beacons…", style = MaterialTheme.typography.bodySmall, color = InkMuted)
            }
        } else {
            Chart(
                data = shown,
                now = now,
                windowMs = windowMs,
                gapMs = gapMs,
                decimals = decimals,
                color = color,
                modifier = Modifier.fillMaxWidth().height(140.dp),
            )
        }
        // For example, 30000 gives "Last 30 s" and 180000 gives "Last 3 min".
        Text(
            text = if (windowMs < 60_000L) "Last ${windowMs / 1000} s" else "Last ${windowMs / 60_000} min",
            style = MaterialTheme.typography.labelSmall,
            color = InkMuted,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/**
 * min maps to the bottom (height) and max to the top (0). For example, height 140, range 0..10 and
 * v 5 give 70. Chart keeps max above min, so the divisor is never zero.
 */
private fun chartY(height: Float, min: Double, max: Double, v: Double): Float =
    (height - ((v - min) / (max - min) * height)).toFloat()

/**
 * A sample at now lands at left + width, and one windowMs old lands at left. For example, left 40,
 * width 300, window 60 s and age 15 s give 265.
 */
private fun chartX(left: Float, width: Float, now: Long, windowMs: Long, t: Long): Float =
    left + width * (1f - (now - t).toFloat() / windowMs)

@Composable
private fun Chart(
    data: List<TimedValue>,
    now: Long,
    windowMs: Long,
    gapMs: Long,
    decimals: Int,
    color: Color,
    modifier: Modifier,
) {
    val gridColor = Outline
    val textColor = InkMuted
    Canvas(modifier = modifier) {
        // A 40 dp strip on the left holds the Y labels; the plot uses the rest.
        val yAxisW = 40.dp.toPx()
        val chartW = size.width - yAxisW
        val h = size.height

        // Y range of visible data
        var vMin = data.minOf { it.v }
        var vMax = data.maxOf { it.v }
        // Enforce a minimum span, wider when fewer decimals are shown.
        val minSpan = if (decimals >= 2) 0.05 else 1.0
        // For example, with decimals 1 and values 20.2..20.4, the span 0.2 is below 1.0. The range
        // re-centres to 19.8..20.8, and the 15% pad then makes it 19.65..20.95.
        if (vMax - vMin < minSpan) {
            val c = (vMin + vMax) / 2.0
            vMin = c - minSpan / 2.0
            vMax = c + minSpan / 2.0
        }
        val pad = (vMax - vMin) * 0.15
        vMin -= pad
        vMax += pad

        // Grid + labels
        val tp = Paint().apply {
            this.color = textColor.toArgb()
            textSize = 10.sp.toPx()
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
        }
        val gridLines = 4
        for (i in 0 until gridLines) {
            // i from 0 to 3 splits the padded range into thirds, bottom to top.
            val v = vMin + (vMax - vMin) * i / (gridLines - 1)
            val y = chartY(h, vMin, vMax, v)
            drawLine(gridColor, Offset(yAxisW, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
            // Ranges under 3 get at least one decimal, otherwise integers. The baseline sits 4 dp
            // below the line and is clamped so text stays inside the canvas.
            drawContext.canvas.nativeCanvas.drawText(
                "%.${if (abs(vMax - vMin) < 3) max(decimals, 1) else 0}f".format(Locale.US, v),
                yAxisW - 6.dp.toPx(),
                (y + 4.dp.toPx()).coerceIn(10.dp.toPx(), h),
                tp,
            )
        }

        // Min/max bucketing: each x bucket keeps its min and max sample.
        val path = Path()
        // The duration covered by about 2 dp of width, at least 1 ms so the division below never
        // hits zero. For example, a 60 s window, 600 px width and 6 px for 2 dp give 600 ms.
        val bucketMs = max(1L, (windowMs * 2.dp.toPx() / chartW).toLong()) // ~2px buckets
        var prevT = Long.MIN_VALUE
        var i = 0
        // Consecutive samples with the same t / bucketMs form one bucket, which relies on
        // time-ordered data.
        while (i < data.size) {
            val b = data[i].t / bucketMs
            var lo = data[i]
            var hi = data[i]
            var j = i
            while (j < data.size && data[j].t / bucketMs == b) {
                if (data[j].v < lo.v) lo = data[j]
                if (data[j].v > hi.v) hi = data[j]
                j++
            }
            // The extremes are emitted in time order so the path never steps backwards in x.
            val (first, second) = if (lo.t <= hi.t) lo to hi else hi to lo
            // The first bucket, or a jump over gapMs from the previous bucket's last sample,
            // starts a new subpath.
            if (prevT != Long.MIN_VALUE && data[i].t - prevT <= gapMs) {
                path.lineTo(chartX(yAxisW, chartW, now, windowMs, first.t), chartY(h, vMin, vMax, first.v))
            } else {
                path.moveTo(chartX(yAxisW, chartW, now, windowMs, first.t), chartY(h, vMin, vMax, first.v))
            }
            // The identity test skips the second point when one sample is both min and max.
            if (second !== first) {
                path.lineTo(chartX(yAxisW, chartW, now, windowMs, second.t), chartY(h, vMin, vMax, second.v))
            }
            // The last sample of this bucket is what the next bucket measures its gap against.
            prevT = data[j - 1].t
            i = j
        }
        drawPath(
            path, color,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )

        // Newest point marker
        data.lastOrNull()?.let { p ->
            if (now - p.t <= gapMs) {
                // The marker is only drawn while the newest sample is within gapMs of now.
                val c = Offset(
                    chartX(yAxisW, chartW, now, windowMs, p.t),
                    chartY(h, vMin, vMax, p.v),
                )
                // The translucent halo is drawn first so the white dot sits on top.
                drawCircle(color.copy(alpha = 0.25f), radius = 7.dp.toPx(), center = c)
                drawCircle(Color.White, radius = 3.dp.toPx(), center = c)
            }
        }
    }
}
