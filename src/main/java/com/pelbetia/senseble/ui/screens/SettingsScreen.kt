/*
 * Builds the settings and about screen as one vertically scrolling column of panels: a header with
 * the app version, a demo-mode switch, an appearance picker, a list of supported tag types, link
 * rows and a closing note. No state is held here. The demo flag arrives as a parameter and changes
 * go back through onDemo. The appearance mode and its setter are read from LocalAppearance, and
 * every link tap is handed to openUrl. The version text is read once from the package manager by
 * versionOf and remembered, and LinkRow is the clickable row each link uses.
 */
package com.pelbetia.senseble.ui.screens

import android.content.Context
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelbetia.senseble.R
import com.pelbetia.senseble.senseid.BleDefinitions
import com.pelbetia.senseble.ui.components.Panel
import com.pelbetia.senseble.ui.components.SectionLabel
import com.pelbetia.senseble.ui.theme.ThemeMode
import com.pelbetia.senseble.ui.theme.LocalAppearance
import com.pelbetia.senseble.ui.theme.InkMuted
import com.pelbetia.senseble.ui.theme.KliskBlue
import com.pelbetia.senseble.ui.theme.Outline

@Composable
fun SettingsScreen(
    demo: Boolean,
    onDemo: (Boolean) -> Unit,
    definitions: BleDefinitions,
    openUrl: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // remember with no keys runs versionOf only on the first composition, so the package manager
    // is not queried again on recomposition; versionName 1.2.0 with version code 14 gives "1.2.0
    // (14)".
    val version = remember { versionOf(context) }
    // The appearance holder supplies both the current mode and select; the segmented control
    // below reads one and calls the other, so the shown selection follows whatever provides
    // LocalAppearance.
    val appearance = LocalAppearance.current

    // verticalScroll comes before padding, so the padding belongs to the scrolled content and
    // moves with it instead of staying fixed at the screen edges.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Emblem
        Column(
            Modifier.fillMaxWidth().padding(vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_pelbetia_wordmark),
                contentDescription = "Northwind",
                modifier = Modifier.height(30.dp),
            )
            Spacer(Modifier.height(14.dp))
            Text("SenseBLE", style = MaterialTheme.typography.displaySmall)
            Text(
                "Version $version",
                color = InkMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Receives the Bluetooth LE beacons of Northwind battery-free sensor tags. " +
                    "The tags take their energy from a UHF RAIN reader; the phone only listens.",
                color = InkMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Panel(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Demo mode", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Simulated tags, to show the app without a reader. Bluetooth is not used.",
                        color = InkMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // The switch is controlled: it shows the demo value it was given and only flips
                // once the caller passes a new value after onDemo fires.
                Switch(
                    checked = demo,
                    onCheckedChange = onDemo,
                    colors = SwitchDefaults.colors(checkedTrackColor = KliskBlue),
                )
            }
        }

        Panel(Modifier.fillMaxWidth()) {
            SectionLabel("Appearance")
            Spacer(Modifier.height(10.dp))
            // Segmented control for the appearance mode.
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                // Each enum entry becomes one button, and passing its index with the entry count
                // to itemShape rounds only the outer corners; with three entries, index 0 gets the
                // left rounding and index 2 the right. A button shows as selected only when its
                // entry equals appearance.mode.
                ThemeMode.entries.forEachIndexed { index, mode ->
                    SegmentedButton(
                        selected = mode == appearance.mode,
                        onClick = { appearance.select(mode) },
                        shape = SegmentedButtonDefaults.itemShape(
                            index, ThemeMode.entries.size,
                        ),
                    ) { Text(mode.label) }
                }
            }
        }

        Panel(Modifier.fillMaxWidth()) {
            SectionLabel("Supported tags")
            Spacer(Modifier.height(6.dp))
            // Sorting by name makes the listed order independent of the map's iteration order.
            definitions.types.values.sortedBy { it.name }.forEach { def ->
                Column(Modifier.padding(vertical = 4.dp)) {
                    Text(def.name, style = MaterialTheme.typography.titleMedium)
                    // Padding entries are dropped and the short magnitude labels of the remaining
                    // fields are joined with commas; a type whose fields are all padding yields an
                    // empty string, so only the description and the separator are shown.
                    val magnitudes = def.dataDef
                        .filterNot { it.isPadding }
                        .joinToString(", ") { it.magnitudeShort }
                    Text(
                        "${def.description} · $magnitudes",
                        color = InkMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Text(
                "Firmware v${definitions.minFwVersion} or later. " +
                    "Definitions of the SenseID SDK, ${definitions.date}.",
                Modifier.padding(top = 8.dp),
                color = InkMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Panel(Modifier.fillMaxWidth(), 4) {
            // Each row passes a fixed target to openUrl; the last row's target uses the mailto
            // scheme, so openUrl receives a mail address as well as web pages.
            LinkRow("northwind.example", Icons.Default.Language) {
                openUrl("https://www.northwind.example")
            }
            HorizontalDivider(color = Outline)
            LinkRow("Privacy policy", Icons.Default.Policy) {
                openUrl("https://www.northwind.example/apps/privacy_policy.html")
            }
            HorizontalDivider(color = Outline)
            LinkRow("apps@northwind.example", Icons.Default.Email) {
                openUrl("mailto:apps@northwind.example")
            }
        }

        Text(
            "No account, no internet, no data collected: readings stay on the screen.\n" +
                "Made by Northwind · Springfield",
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            color = InkMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Draws one full-width tappable row with an optional leading icon, the text filling the remaining
 * width through weight, and a small trailing open-in-new icon. clickable is applied before
 * padding, so the whole padded area reacts to taps, not only the text. Both icons have a null
 * contentDescription, which leaves the text as what accessibility services announce.
 */
@Composable
fun LinkRow(
    text: String,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When icon is null the spacer is skipped as well, so the text starts right at the row's
        // left padding.
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                Modifier.size(20.dp),
                tint = KliskBlue,
            )
            Spacer(Modifier.width(12.dp))
        }
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Icon(
            Icons.AutoMirrored.Filled.OpenInNew,
            contentDescription = null,
            Modifier.size(16.dp),
            tint = InkMuted,
        )
    }
}

/**
 * Looks up this app's own package with no flags and formats its versionName followed by the
 * numeric version code in brackets.
 */
private fun versionOf(context: Context): String {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    // longVersionCode exists only from API 28 (P); older devices fall back to the deprecated int
    // versionCode, widened to Long so both branches give the same type.
    val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        info.longVersionCode
    } else {
        @Suppress("DEPRECATION") info.versionCode.toLong()
    }
    // versionName is nullable on PackageInfo, and in that case string interpolation writes "null"
    // before the bracketed code.
    return "${info.versionName} ($code)"
}
