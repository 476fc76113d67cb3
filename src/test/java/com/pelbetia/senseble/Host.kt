/*
 * Test helper: sets the host phone's state that MainActivity reads (BLE feature, scan permission,
 * Bluetooth on), starts MainActivity and hands adverts to the shadow BLE scanner.
 */
package com.pelbetia.senseble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

object Host {
    val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    fun prepare(permission: Boolean = true, bluetooth: Boolean = true, ble: Boolean = true) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble)
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        else shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(bluetooth)
    }

    fun start(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { run(1) }

    fun run(seconds: Long) = ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS)

    fun hear(mac: String, rssi: Int, bytes: ByteArray) {
        val result = ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(bytes), rssi, 0L)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    fun activity(scenario: ActivityScenario<MainActivity>): MainActivity {
        var a: MainActivity? = null
        scenario.onActivity { a = it }
        return a!!
    }
}
