/*
 * Runs an unfiltered, low-latency BLE scan and passes each advertisement's address, RSSI and raw
 * record bytes to a Listener. The public start and stop calls only set the active flag. The
 * private startNow and halt calls start and stop the platform scan and keep the scanning flag in
 * step. A main-looper Handler runs both the delayed retries (startTask) and a watchdog that
 * rechecks every 5 s. Starts are rate-limited with a queue of start timestamps.
 */
package com.pelbetia.senseble.ble

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import kotlin.collections.ArrayDeque

/**
 * BLE scanner that reports every advertisement found.
 */
class BleScanner(context: Context, private val listener: Listener) {

    interface Listener {
        fun onAdvertisement(mac: String, rssi: Int, bytes: ByteArray?)
        fun onScanFailed(code: Int)
    }

    private val manager = context.getSystemService(BluetoothManager::class.java)
    private val handler = Handler(Looper.getMainLooper())

    /** Whether "listening" has been requested (the user wants to scan). */
    var active = false
        private set
    /**
     * True only after startScan returned without throwing. It is cleared by halt, by bluetoothOff
     * and by any scan failure except already-started.
     */
    private var scanning = false

    private var lastStart = 0L
    private var lastCallback = 0L
    /**
     * Holds the timestamps of successful starts, oldest first. startNow trims it to the last
     * STARTS_WINDOW_MS.
     */
    private val starts = ArrayDeque<Long>()

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) = process(result)

        override fun onBatchScanResults(results: List<ScanResult>) {
            for (r in results) process(r)
        }

        override fun onScanFailed(errorCode: Int) {
            // An already-started error leaves scanning set and does not notify the listener.
            if (errorCode == SCAN_FAILED_ALREADY_STARTED) return
            Log.w(TAG, "scan failed: $errorCode")
            scanning = false
            listener.onScanFailed(errorCode)
            // Retry later. 30 s if we hit the scan registration quota.
            if (active) {
                val delayMs = if (errorCode == SCAN_FAILED_SCANNING_TOO_FREQUENTLY) 30_000L else 5_000L
                schedule(delayMs)
            }
        }
    }

    private fun process(r: ScanResult) {
        // This timestamp feeds the watchdog's "muted" check.
        lastCallback = SystemClock.elapsedRealtime()
        listener.onAdvertisement(r.device.address, r.rssi, r.scanRecord?.bytes)
    }

    /** Starts (or resumes) listening. Idempotent. */
    fun start() {
        if (!active) {
            active = true
            // Removing before posting keeps a single watchdog chain. Calling start again while
            // already active does not post a second one.
            handler.removeCallbacks(watchdog)
            handler.postDelayed(watchdog, 5_000L)
        }
        startNow()
    }

    /** Stops listening definitively (until the next start()). */
    fun stop() {
        active = false
        handler.removeCallbacks(startTask)
        handler.removeCallbacks(watchdog)
        halt()
    }

    /** Forces the scan to be restarted. */
    private fun restart(reason: String) {
        if (!active) return
        Log.i(TAG, "scan restart: $reason")
        halt()
        startNow()
    }

    /** Bluetooth has been turned off. Notes that there is no active scan. */
    fun bluetoothOff() {
        scanning = false
    }

    private fun startNow() {
        if (!active || scanning) return

        val now = SystemClock.elapsedRealtime()
        // Allows at most MAX_STARTS starts within STARTS_WINDOW_MS; otherwise retries later.
        while (starts.isNotEmpty() && now - starts.first() > STARTS_WINDOW_MS) starts.removeFirst()
        if (starts.size >= MAX_STARTS) {
            schedule(STARTS_WINDOW_MS + 200 - (now - starts.first()))
            return
        }

        // When the adapter is missing or disabled, it returns without scheduling a retry. The
        // watchdog calls startNow again every 5 s while active.
        val adapter = manager?.adapter?.takeIf { it.isEnabled } ?: return
        val leScanner = adapter.bluetoothLeScanner ?: return

        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            // AGGRESSIVE with no filter = "report everything, as soon as possible".
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
            .setReportDelay(0L)
            .build()
        try {
            // No filters: every device in the area is reported.
            leScanner.startScan(null, settings, callback)
            scanning = true
            // Only successful starts count toward the quota.
            starts.addLast(now)
            lastStart = now
            Log.i(TAG, "scanning")
        } catch (e: Exception) {
            Log.w(TAG, "could not scan", e)
            schedule(5_000L)
        }
    }

    private fun halt() {
        // Clearing the flag before stopScan means it stays false even if stopScan throws.
        if (!scanning) return
        scanning = false
        try {
            manager?.adapter?.bluetoothLeScanner?.stopScan(callback)
        } catch (e: Exception) {
            Log.w(TAG, "could not stop the scan", e)
        }
    }

    private fun schedule(ms: Long) {
        // At most one startTask is pending; a later schedule replaces an earlier one.
        handler.removeCallbacks(startTask)
        handler.postDelayed(startTask, ms)
    }

    private val startTask = Runnable { startNow() }

    // Watchdog: restores the scan if it died silently or if it hasn't
    // delivered anything for too long. Also restarts it periodically.
    private val watchdog = object : Runnable {
        override fun run() {
            if (!active) return
            val now = SystemClock.elapsedRealtime()
            // The branches are checked in order. The muted case fires when nothing has arrived for
            // 20 s since the later of the last result and the last start. For example, with
            // lastStart = 0 and no results, it fires at the 25 s check. restart goes through
            // startNow, so it still obeys the start quota.
            when {
                !scanning -> startNow()
                now - lastStart > PERIODIC_RESTART_MS -> restart("periodic")
                now - maxOf(lastCallback, lastStart) > 20_000L -> restart("muted")
            }
            // The watchdog reposts itself every 5 s. The chain ends only when active is false or
            // stop removes it.
            handler.postDelayed(this, 5_000L)
        }
    }

    companion object {
        private const val TAG = "BleScanner"

        private const val MAX_STARTS = 4
        private const val STARTS_WINDOW_MS = 30_000L
        /**
         * This equals 600000 ms, ten minutes after the last start.
         */
        private const val PERIODIC_RESTART_MS = 10 * 60_000L
    }
}
