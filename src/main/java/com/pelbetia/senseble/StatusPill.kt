/*
 * Draws a Pill showing the current scan status. Each ScanStatus value maps to a short label and a
 * theme colour. The pill is marked active only while listening or in demo mode.
 */
package com.pelbetia.senseble

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pelbetia.senseble.model.ScanStatus
import com.pelbetia.senseble.ui.components.Pill
import com.pelbetia.senseble.ui.theme.ErrorRed
import com.pelbetia.senseble.ui.theme.InkMuted
import com.pelbetia.senseble.ui.theme.KliskOrange
import com.pelbetia.senseble.ui.theme.SuccessGreen
import com.pelbetia.senseble.ui.theme.WarningYellow

@Composable
fun StatusPill(status: ScanStatus, modifier: Modifier = Modifier) {
    // The when lists every ScanStatus value, so it needs no else branch. Adding a new status
    // forces a new label and colour here.
    val (label, color) = when (status) {
        ScanStatus.SCANNING -> "Listening" to SuccessGreen
        ScanStatus.DEMO -> "Demo" to KliskOrange
        ScanStatus.NO_PERMISSION -> "No permission" to ErrorRed
        ScanStatus.BLUETOOTH_OFF -> "Bluetooth off" to WarningYellow
        ScanStatus.LOCATION_OFF -> "Location off" to WarningYellow
        ScanStatus.NO_BLE -> "No BLE" to ErrorRed
        ScanStatus.STOPPED -> "Stopped" to InkMuted
    }
    // Only SCANNING and DEMO set active. For example, STOPPED gives an InkMuted "Stopped" pill
    // with active = false.
    Pill(label, color, modifier, active = status == ScanStatus.SCANNING || status == ScanStatus.DEMO)
}
