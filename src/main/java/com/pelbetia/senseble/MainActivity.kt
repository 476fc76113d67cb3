/*
 * The app's one activity. It makes the TagsViewModel, shows App() in the chosen appearance, runs
 * the BleScanner while it is started, works out the ScanStatus from the device (BLE present,
 * permission, Bluetooth on, location on before Android 12) and fixes it on request.
 */
package com.pelbetia.senseble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.ViewModelLazy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.pelbetia.senseble.ble.BleScanner
import com.pelbetia.senseble.model.ScanStatus
import com.pelbetia.senseble.ui.theme.AppearanceSettings
import com.pelbetia.senseble.ui.theme.Background
import com.pelbetia.senseble.ui.theme.LocalAppearance
import com.pelbetia.senseble.viewmodel.TagsViewModel

class MainActivity : ComponentActivity() {

    /**
     * Created on first access from the activity's own ViewModelStore, default factory and default
     * extras. The same TagsViewModel therefore outlives a configuration recreate, while the
     * scanner and the receiver are built anew.
     */
    val vm: TagsViewModel by ViewModelLazy(
        TagsViewModel::class,
        defaultStoreProducer(this),
        defaultFactoryProducer(this),
        defaultExtrasProducer(null, this),
    )

    /**
     * Assigned in onCreate before the receiver is registered, so the bluetoothState callback and
     * updateStatus never reach it uninitialised.
     */
    private lateinit var scanner: BleScanner
    /**
     * True only between onStart and onStop. Permission results, Bluetooth broadcasts and scan
     * failures can still arrive while the activity is stopped, and this flag keeps updateStatus
     * from starting the scanner then.
     */
    private var started = false

    /**
     * From Android 12 (S) BLE scanning needs BLUETOOTH_SCAN. Earlier versions need fine location
     * instead. scanStatus checks and fix requests the same permission.
     */
    private val scanPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_SCAN
        else Manifest.permission.ACCESS_FINE_LOCATION

    /**
     * Registered as field initialisers, so they exist before the activity reaches STARTED, as
     * registerForActivityResult requires. Neither callback reads its result; each re-derives the
     * whole status from the device.
     */
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { updateStatus() }
    private val bluetoothRequest =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { updateStatus() }

    /**
     * The -1 default means a broadcast without a state extra never counts as off. After every
     * state change the status is recomputed, so switching Bluetooth back on restarts listening if
     * the activity is started.
     */
    private val bluetoothState = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                scanner.bluetoothOff()
            }
            updateStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appearance = AppearanceSettings(this)
        scanner = BleScanner(this, object : BleScanner.Listener {
            override fun onAdvertisement(mac: String, rssi: Int, bytes: ByteArray?) = vm.onAdvertisement(mac, rssi, bytes)
            override fun onScanFailed(code: Int) = updateStatus()
        })
        // Paired with unregisterReceiver in onDestroy, so each activity instance holds exactly one
        // registration.
        registerReceiver(bluetoothState, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        setContent {
            CompositionLocalProvider(LocalAppearance provides appearance) {
                val isDark = appearance.isDark()
                // Keyed on isDark, so the system bars are restyled only when the appearance
                // actually flips.
                LaunchedEffect(isDark) { applySystemBarStyle(isDark, this@MainActivity) }
                themedApp(isDark, this@MainActivity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        started = true
        vm.setVisible(true)
        updateStatus()
    }

    override fun onStop() {
        // Cleared before the scanner stops, so an updateStatus arriving later cannot restart it.
        started = false
        scanner.stop()
        vm.setVisible(false)
        super.onStop()
    }

    override fun onDestroy() {
        unregisterReceiver(bluetoothState)
        super.onDestroy()
    }

    /**
     * Before the back stack has an entry, the route is null and the top bar falls back to
     * "nearby".
     */
    @Composable
    fun App() {
        val nav = rememberNavController()
        val state = vm.state.collectAsState()
        val entry by nav.currentBackStackEntryAsState()
        Scaffold(
            containerColor = Background,
            topBar = { AppTopBar(entry?.destination?.route ?: "nearby", state, nav) },
        ) { padding -> appNavHost(padding, nav, state) }
    }

    /**
     * The checks run in a fixed order and the first failure wins. For example, with BLE present,
     * permission granted and Bluetooth off, the result is BLUETOOTH_OFF even if location is also
     * off. A missing BluetoothManager or adapter is reported as NO_BLE.
     */
    private fun scanStatus(): ScanStatus {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return ScanStatus.NO_BLE
        if (checkSelfPermission(scanPermission) != PackageManager.PERMISSION_GRANTED) return ScanStatus.NO_PERMISSION
        val adapter = getSystemService(BluetoothManager::class.java)?.adapter ?: return ScanStatus.NO_BLE
        if (!adapter.isEnabled) return ScanStatus.BLUETOOTH_OFF
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
            !LocationManagerCompat.isLocationEnabled(getSystemService(LocationManager::class.java)!!)
        ) return ScanStatus.LOCATION_OFF
        return ScanStatus.SCANNING
    }

    /** Hands the device's status to the view model and listens while it allows; demo mode uses no Bluetooth. */
    private fun updateStatus() {
        val status = scanStatus()
        vm.setScanStatus(status)
        if (started && status == ScanStatus.SCANNING && !vm.demo) scanner.start()
    }

    /**
     * NO_BLE and SCANNING have nothing to fix. The location settings screen is started without a
     * result callback; returning from it runs onStart, which re-reads the status.
     */
    fun fix(status: ScanStatus) {
        when (status) {
            ScanStatus.NO_PERMISSION -> permissionRequest.launch(scanPermission)
            ScanStatus.BLUETOOTH_OFF -> bluetoothRequest.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            ScanStatus.LOCATION_OFF -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            else -> Unit
        }
    }

    /**
     * Turning demo off goes through updateStatus, so real scanning resumes only when the device
     * status and the lifecycle allow it.
     */
    fun setDemo(on: Boolean) {
        vm.setDemo(on)
        if (on) scanner.stop() else updateStatus()
    }

    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
