/*
 * Runs the real MainActivity under Robolectric through Host: the start screen's texts, one heard
 * advert reaching the nearby list, and each fix button launching its request. Every test sets the
 * phone state with Host.prepare before Host.start, and the @After hook closes the activity. The
 * asserted BLUETOOTH_SCAN request shows these run on Android 12 or later, where scanStatus never
 * yields LOCATION_OFF.
 */
package com.pelbetia.senseble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelbetia.senseble.model.DemoTags
import com.pelbetia.senseble.model.ScanStatus
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * An empty rule starts no activity of its own. It finds the Compose content of whichever
     * activity Host.start opened.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun close() = Host.close()

    @Test fun startShowsNearbyScreenWithTitleAndStatus() {
        Host.prepare()
        Host.start()
        compose.onNodeWithText("SenseBLE").assertExists()
        compose.onNodeWithText("Listening").assertExists()
        compose.onNodeWithText("Looking for SenseBLE tags").assertExists()
    }

    @Test fun scanResultReachesTheNearbyList() {
        Host.prepare()
        Host.start()
        val payload = byteArrayOf(0x64, 0x0F, 0x75, 0xC2.toByte()) // 23.4 °C, 46.0 %
        // The last two MAC octets, 53:05, are what the list row shows. Type 0x05 is what makes the
        // row's badge read TH.
        Host.hear("00:00:5E:00:53:05", -55, DemoTags.advertising(0x05, payload))
        Host.run(1)
        compose.onNodeWithText("1 tag").assertExists()
        compose.onNodeWithText("TH").assertExists()
        compose.onNodeWithText("53:05").assertExists()
        compose.onNodeWithText("23.4").assertExists()
        compose.onNodeWithText("46.0").assertExists()
    }

    @Test fun fixButtonsStartTheRightRequest() {
        Host.prepare(permission = false)
        val scenario = Host.start()
        compose.onNodeWithText("No permission").assertExists()
        compose.onNodeWithText("Allow").performClick()
        val shadow = shadowOf(Host.activity(scenario))
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadow.lastRequestedPermission.requestedPermissions.single())

        // Permission is granted again by prepare's default and only Bluetooth is off. The
        // recreated activity's onStart therefore reports BLUETOOTH_OFF.
        Host.prepare(bluetooth = false)
        scenario.recreate()
        Host.run(1)
        compose.onNodeWithText("Bluetooth off").assertExists()
        compose.onNodeWithText("Turn on").performClick()
        val activity = Host.activity(scenario)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Called directly because on Android 12 or later the screen never offers this fix.
        activity.fix(ScanStatus.LOCATION_OFF)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
