/*
 * Builds the screen listing nearby tags from a UiState, or an empty-state screen when it holds no
 * tags. problemOf turns the scan status into an optional message. When there is one, a panel shows
 * it above either layout, and its button hands the current status back through onFix. Each tag
 * becomes a TagCard that takes an accent color from its first value and shows the badge, MAC tail
 * and signal. Below those it shows either the readings or a notice chosen by the beacon status.
 * Readings uses a large layout for up to two values and a compact row with an optional norm line
 * for more.
 */
package com.pelbetia.senseble.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelbetia.senseble.model.ScanStatus
import com.pelbetia.senseble.model.TagSnapshot
import com.pelbetia.senseble.model.UiState
import com.pelbetia.senseble.senseid.BeaconStatus
import com.pelbetia.senseble.senseid.SenseidValue
import com.pelbetia.senseble.ui.colorFor
import com.pelbetia.senseble.ui.formatValue
import com.pelbetia.senseble.ui.labelOf
import com.pelbetia.senseble.ui.ageLabel
import com.pelbetia.senseble.ui.unitLabel
import com.pelbetia.senseble.ui.components.BeaconRings
import com.pelbetia.senseble.ui.components.EmptyState
import com.pelbetia.senseble.ui.components.Panel
import com.pelbetia.senseble.ui.components.SignalBars
import com.pelbetia.senseble.ui.components.TypeBadge
import com.pelbetia.senseble.ui.theme.InkMuted
import com.pelbetia.senseble.ui.theme.KliskBlue
import com.pelbetia.senseble.ui.theme.WarningYellow
import com.pelbetia.senseble.ui.theme.Mono

import java.util.Locale

@Composable
fun NearbyScreen(
    state: UiState,
    onOpen: (String) -> Unit,
    onFix: (ScanStatus) -> Unit,
    onDemo: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Computed once and shared by both branches, so the empty screen and the list always show the
    // same problem.
    val problem = problemOf(state.status)
    // With no tags the screen is a plain scrollable column, and the early return below means the
    // LazyColumn is never built.
    if (state.tags.isEmpty()) {
        Column(
            modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (problem != null) ProblemPanel(problem, onFix, state.status)
            Spacer(Modifier.height(24.dp))
            EmptyState(
                title = when {
                    // The title only reflects whether a problem exists, not which one it is.
                    problem != null -> "Not listening"
                    else -> "Looking for SenseBLE tags"
                },
                body = "SenseBLE tags have no battery. They wake up in the RF field of a UHF RAIN " +
                    "reader and broadcast their readings over Bluetooth LE, so any phone nearby can " +
                    "receive them.\n\nBring a tag close to the reader antenna.",
                icon = {
                    BeaconRings(color = if (problem != null) InkMuted else KliskBlue)
                },
            ) {
                // The demo link is hidden once demo mode is on, so onDemo is only ever called here
                // with true.
                if (!state.demo) {
                    TextButton(onClick = { onDemo(true) }) { Text("No tag handy? Try the demo mode") }
                }
            }
        }
        return
    }

    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // When present, the problem panel is always the first list item, above the status footer
        // and the tags.
        problem?.let { item { ProblemPanel(it, onFix, state.status) } }
        item { StatusFooter(state) }
        // Tags are keyed by MAC, so each MAC must appear once in state.tags because lazy list keys
        // may not repeat; the key also keeps a card's state tied to its tag when the list
        // reorders.
        items(state.tags, key = { it.mac }) { TagCard(it, onClick = { onOpen(it.mac) }) }
    }
}

/**
 * Any status not listed maps to null, meaning no panel and the normal "Looking for SenseBLE tags"
 * title; NO_BLE yields a message with no action.
 */
private fun problemOf(status: ScanStatus): Problem? = when (status) {
    ScanStatus.NO_PERMISSION -> Problem(
        "Allow access to nearby devices to receive the tags' beacons.", "Allow")
    ScanStatus.BLUETOOTH_OFF -> Problem("Bluetooth is off.", "Turn on")
    ScanStatus.LOCATION_OFF -> Problem(
        "Turn on location: Android 11 and earlier need it to scan for beacons.", "Settings")
    ScanStatus.NO_BLE -> Problem("This phone has no Bluetooth LE.", null)
    else -> null
}

@Composable
internal fun ProblemPanel(problem: Problem, onFix: (ScanStatus) -> Unit, status: ScanStatus) {
    Panel(modifier = Modifier.fillMaxWidth()) {
        Text(problem.text, style = MaterialTheme.typography.bodyMedium)
        // The button only appears when the problem has an action label, so NO_BLE shows text
        // alone.
        problem.action?.let { label ->
            Spacer(Modifier.height(10.dp))
            // The status is passed back rather than the problem, so the caller decides how to fix
            // each case.
            Button(onClick = { onFix(status) }) { Text(label) }
        }
    }
}

@Composable
fun TagCard(tag: TagSnapshot, onClick: () -> Unit) {
    // El color de acento sale del primer valor del tag.
    val firstValue = tag.values.firstOrNull()
    // With no values the card falls back to KliskBlue; otherwise the first value's definition sets
    // the color for the badge and signal bars.
    val accent = firstValue?.let { colorFor(it.def) } ?: KliskBlue
    Panel(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(onClick = onClick)) {
        // Lost tags are dimmed to 0.45 alpha but stay tappable, because clickable sits on the
        // outer Panel and not on this Column.
        Column(
            modifier = Modifier.alpha(if (tag.lost) 0.45f else 1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TypeBadge(tag.shortName, accent)
                Spacer(Modifier.width(8.dp))
                Text(tag.macTail, color = InkMuted, style = Mono)
                // The weighted spacer takes the free width, pushing the signal bars and dBm text
                // to the right edge.
                Spacer(Modifier.weight(1f))
                SignalBars(tag.rssi, accent)
                Spacer(Modifier.width(6.dp))
                Text("${tag.rssi} dBm", color = InkMuted, style = MaterialTheme.typography.labelSmall)
            }

            Spacer(Modifier.height(10.dp))
            // Readings appear only for OK beacons; every other status replaces them with a yellow
            // notice built from the beacon's own fields.
            when (tag.beacon.status) {
                BeaconStatus.OK -> Readings(tag)
                BeaconStatus.UNSUPPORTED_VERSION -> Notice(
                    "Firmware v${tag.beacon.fwVersion} is not supported",
                    "This app reads SenseBLE tags with firmware v2 or later.")
                BeaconStatus.BAD_PAYLOAD -> Notice(
                    "Unexpected data (${tag.beacon.payload.size} bytes)",
                    "The beacon does not match its type.")
                // The type is printed as two uppercase hex digits, so type 10 shows as "0x0A".
                BeaconStatus.UNKNOWN_TYPE -> Notice(
                    "Unknown SenseBLE type 0x${"%02X".format(tag.beacon.type)}",
                    "Update the app to read it.")
            }

            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Empty when the tag has no type definition; the weight lets it ellipsize in one
                // line while the status text keeps its width.
                Text(
                    tag.typeDef?.description.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = InkMuted,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(8.dp))
                // A lost tag shows its age in yellow in place of the beacon rate.
                if (tag.lost) {
                    Text("Lost · ${ageLabel(tag.ageMs)}", color = WarningYellow,
                        style = MaterialTheme.typography.labelMedium)
                } else {
                    // Locale.US keeps the decimal point a dot on any device; a rate of 2.46 shows
                    // as "2.5 beacons/s".
                    Text("%.1f beacons/s".format(Locale.US, tag.rate), color = InkMuted,
                        style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}

@Composable
private fun Readings(snapshot: TagSnapshot) {
    val values = snapshot.values
    // Zero values also take this branch, which leaves an empty row.
    if (values.size <= 2) {
        // Dos valores o menos: en grande.
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
            values.forEach { BigValue(it) }
        }
    } else {
        // Más de dos: se reparten el ancho.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // SpaceBetween spreads three or more values across the full card width instead of
            // using a fixed gap.
            values.forEach { SmallValue(it) }
        }
        // La norma solo se muestra cuando el tag la trae.
        snapshot.norm?.let { norm ->
            val unit = snapshot.normUnit.orEmpty()
            Spacer(Modifier.height(6.dp))
            // Shows the norm with its unit label inside bars, followed by the formatted value and
            // unit; the norm is ignored when the tag has two or fewer values.
            Text(
                "|${unitLabel(unit)}|  ${formatValue(norm, unit)} ${unitLabel(unit)}",
                color = InkMuted, style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
private fun BigValue(value: SenseidValue) {
    Column(horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = formatValue(value.value, value.def.unitShort),
                color = colorFor(value.def),
                style = MaterialTheme.typography.displaySmall,
            )
            Spacer(Modifier.width(3.dp))
            Text(unitLabel(value.def.unitShort), color = InkMuted,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 4.dp))
        }
        // "No probe" replaces the label only when the value is missing and the definition uses the
        // thermistor-beta transform; any other null value keeps its normal label.
        val caption = if (value.value == null && value.def.transform == "thermistor-beta")
            "No probe" else labelOf(value.def)
        Text(caption, color = InkMuted, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun SmallValue(value: SenseidValue) {
    Column(horizontalAlignment = Alignment.Start) {
        // Unlike BigValue, the colored magnitude name sits above the number, and the number itself
        // keeps the default text color.
        Text(value.def.magnitudeShort, color = colorFor(value.def),
            style = MaterialTheme.typography.labelMedium)
        Row(verticalAlignment = Alignment.Bottom) {
            Text(formatValue(value.value, value.def.unitShort),
                style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.width(2.dp))
            Text(unitLabel(value.def.unitShort), color = InkMuted,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(bottom = 3.dp))
        }
    }
}

@Composable
private fun Notice(title: String, detail: String) {
    // Title and detail are stacked in one column, with the title in warning yellow and the detail
    // muted.
    Box {
        Column {
            Text(title, color = WarningYellow, style = MaterialTheme.typography.titleMedium)
            Text(detail, color = InkMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
