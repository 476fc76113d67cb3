/*
 * Renders the detail view for one tracked tag from a TagSnapshot, or a placeholder when no
 * snapshot is given. A scrollable column stacks a header card, one time chart per decoded value
 * plus an optional magnitude chart, a signal chart, a beacon info card and, when URLs exist, a
 * links card. Every chart plots the same tag.history list against tag.now, so the charts share one
 * time base. Link taps are passed to the caller through openUrl rather than opened here.
 */
package com.pelbetia.senseble.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pelbetia.senseble.model.TagSnapshot
import com.pelbetia.senseble.senseid.BeaconStatus
import com.pelbetia.senseble.ui.ageLabel
import com.pelbetia.senseble.ui.colorFor
import com.pelbetia.senseble.ui.decimalsFor
import com.pelbetia.senseble.ui.hex
import com.pelbetia.senseble.ui.labelOf
import com.pelbetia.senseble.ui.unitLabel
import com.pelbetia.senseble.ui.components.EmptyState
import com.pelbetia.senseble.ui.components.InfoLine
import com.pelbetia.senseble.ui.components.Panel
import com.pelbetia.senseble.ui.components.SectionLabel
import com.pelbetia.senseble.ui.components.SignalBars
import com.pelbetia.senseble.ui.components.TimeChart
import com.pelbetia.senseble.ui.components.TimedValue
import com.pelbetia.senseble.ui.components.TypeBadge
import com.pelbetia.senseble.ui.theme.Ink
import com.pelbetia.senseble.ui.theme.InkMuted
import com.pelbetia.senseble.ui.theme.KliskBlue
import com.pelbetia.senseble.ui.theme.Mono
import com.pelbetia.senseble.ui.theme.Outline
import com.pelbetia.senseble.ui.theme.WarningYellow

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.sqrt

@Composable
fun DetailScreen(
    tag: TagSnapshot?,
    openUrl: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null snapshot shows only the empty state and returns early, so the code below can read tag
    // without null checks.
    if (tag == null) {
        Column(
            modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(48.dp))
            EmptyState(
                "Tag out of range",
                "No beacons from this tag for 5 minutes.",
                icon = { SignalBars(-100, InkMuted) },
            )
        }
        return
    }

    val scroll = rememberScrollState()
    // The first value's color becomes the accent for the badge and signal bars; a tag with no
    // values falls back to KliskBlue.
    val value = tag.values.firstOrNull()
    val accent = value?.let { colorFor(it.def) } ?: KliskBlue

    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Tag card: name, signal, rate and age
        Panel(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TypeBadge(tag.shortName, accent)
                Spacer(Modifier.width(8.dp))
                Text(
                    tag.typeDef?.name ?: tag.beacon.name,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            tag.typeDef?.description?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = InkMuted,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                SignalBars(tag.rssi, accent)
                Spacer(Modifier.width(8.dp))
                Text(
                    "${tag.rssi} dBm · ${"%.1f".format(Locale.US, tag.rate)} beacons/s",
                    style = MaterialTheme.typography.bodyMedium,
                    color = InkMuted,
                )
                // The weighted spacer takes the leftover width, pushing the age label to the right
                // edge of the row.
                Spacer(Modifier.weight(1f))
                Text(
                    if (tag.lost) "Lost · ${ageLabel(tag.ageMs)}" else ageLabel(tag.ageMs),
                    style = MaterialTheme.typography.labelMedium,
                    color = if (tag.lost) WarningYellow else InkMuted,
                )
            }
        }

        // Value charts are drawn only when the beacon status is OK; any other status shows an
        // explanation panel instead, while the RSSI chart and beacon info below appear in both
        // cases.
        val beaconOk = tag.beacon.status == BeaconStatus.OK
        if (beaconOk) {
            // One time chart per value
            tag.values.forEachIndexed { i, sv ->
                TimeChart(
                    label = labelOf(sv.def),
                    unit = unitLabel(sv.def.unitShort),
                    decimals = decimalsFor(sv.def.unitShort),
                    color = colorFor(sv.def),
                    data = tag.history.map { TimedValue(it.t, it.values.getOrElse(i) { Double.NaN }) },
                    now = tag.now,
                )
            }
            // Magnitude chart when the tag reports a norm
            val norm = tag.norm
            val normUnit = tag.normUnit
            // The magnitude chart needs both norm and normUnit; if either is null it is skipped.
            if (norm != null && normUnit != null) {
                TimeChart(
                    label = "Magnitude |${unitLabel(normUnit)}|",
                    unit = unitLabel(normUnit),
                    decimals = decimalsFor(normUnit),
                    color = Ink,
                    data = tag.history.map {
                        // Magnitude is the square root of the sum of squares of all values in the
                        // entry, so values 3 and 4 plot as 5; an entry with no values plots as 0.
                        TimedValue(it.t, sqrt(it.values.sumOf { v -> v * v }))
                    },
                    now = tag.now,
                )
            }
        } else {
            // The payload can't be interpreted: show why.
            Panel(Modifier.fillMaxWidth()) {
                // Statuses other than the two named ones, including any added later, fall through
                // to the generic mismatch message.
                val why = when (tag.beacon.status) {
                    BeaconStatus.UNSUPPORTED_VERSION ->
                        "Firmware v${tag.beacon.fwVersion} is not supported: this app reads " +
                            "SenseBLE tags with firmware v2 or later."
                    BeaconStatus.UNKNOWN_TYPE ->
                        "This SenseBLE type is not in the app's definitions yet."
                    else -> "The beacon does not match its type."
                }
                Text(why, style = MaterialTheme.typography.bodyMedium, color = WarningYellow)
            }
        }
        // Signal history is charted for every tag, whatever its beacon status, with RSSI widened
        // to Double to fit TimedValue.
        TimeChart(
            label = "Signal (RSSI)",
            unit = "dBm",
            decimals = 0,
            color = KliskBlue,
            data = tag.history.map { TimedValue(it.t, it.rssi.toDouble()) },
            now = tag.now,
        )

        // BEACON INFO
        Panel(Modifier.fillMaxWidth()) {
            SectionLabel("Beacon")
            Spacer(Modifier.height(6.dp))
            InfoLine("Address", tag.mac, mono = Mono)
            // Formats the type byte as at least two uppercase hex digits, so 10 shows as "0x0A".
            InfoLine("Type", "0x%02X".format(tag.beacon.type), mono = Mono)
            InfoLine("Firmware", "v${tag.beacon.fwVersion}")
            InfoLine("Beacons received", "${tag.count}")
            InfoLine(
                "First seen",
                SimpleDateFormat("HH:mm:ss", Locale.US).format(Date(tag.firstSeenWallMs)),
            )
            val payload = hex(tag.beacon.payload)
            // An empty hex string, meaning no payload bytes, is shown as a dash instead of a blank
            // field.
            InfoLine("Last data", payload.ifEmpty { "—" }, mono = Mono)
        }

        // RESOURCES
        val links = listOfNotNull(
            tag.typeDef?.datasheetUrl?.let { "Datasheet" to it },
            tag.typeDef?.storeUrl?.let { "Product page" to it },
        )
        // The links card appears only when the type definition supplies a datasheet or product
        // URL; an unknown type has none.
        if (links.isNotEmpty()) {
            Panel(Modifier.fillMaxWidth(), padding = 4) {
                // A divider goes before every row except the first, so dividers sit only between
                // links.
                links.forEachIndexed { i, (label, url) ->
                    if (i > 0) HorizontalDivider(color = Outline)
                    LinkRow(label) { openUrl(url) }
                }
            }
        }
    }
}
