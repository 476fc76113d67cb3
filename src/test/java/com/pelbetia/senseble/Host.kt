/*
 * Test helper: sets the host phone's state that MainActivity reads (BLE feature, scan permission,
 * Bluetooth on), starts MainActivity, hands adverts to the shadow BLE scanner and draws the screen.
 */
package com.pelbetia.senseble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

object Host {
    val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    fun prepare(permission: Boolean = true, bluetooth: Boolean = true, ble: Boolean = true) {
        // AndroidViewModelFactory keeps the first test's Application in a static: a phone has one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble)
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        else shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(bluetooth)
    }

    private var scenario: ActivityController<MainActivity>? = null

    fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { scenario = it; run(1) }

    /** Closes the activity that start() opened; each test class calls it after each test. */
    fun close() {
        scenario?.pause()?.stop()?.destroy()
        scenario = null
    }

    fun run(seconds: Long) = ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS)

    fun hear(mac: String, rssi: Int, bytes: ByteArray) {
        val result = ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(bytes), rssi, 0L)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** The window as the screen shows it (under native graphics). */
    fun screen(activity: MainActivity): Bitmap {
        val view = activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    fun activity(scenario: ActivityController<MainActivity>): MainActivity = scenario.get()
}
