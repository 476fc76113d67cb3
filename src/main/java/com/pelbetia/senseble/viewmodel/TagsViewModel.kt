/*
 * Turns parsed beacon advertisements, either live or from a demo generator, into one track per MAC
 * address and publishes them as a UiState flow. Callers feed onAdvertisement, which does not
 * publish itself. publish runs every 250 ms and after each setter: it drops stale tracks and
 * snapshots the rest, marking the selected one. The demo coroutine runs only while demo mode is on
 * and the screen is visible, and the demo flag persists in shared preferences.
 */
package com.pelbetia.senseble.viewmodel

import android.app.Application
import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelbetia.senseble.model.DemoTags
import com.pelbetia.senseble.model.ScanStatus
import com.pelbetia.senseble.model.TagTrack
import com.pelbetia.senseble.model.UiState
import com.pelbetia.senseble.senseid.BeaconParser
import com.pelbetia.senseble.senseid.BleDefinitions
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Aggregates live + demo advertisements into per-tag [TagTrack]s and a published [UiState]. */
class TagsViewModel(app: Application) : AndroidViewModel(app) {

    val definitions: BleDefinitions = app.assets
        .open("senseid_ble.json")
        .use { BleDefinitions.fromJson(it.readBytes().decodeToString()) }

    private val parser = BeaconParser(definitions)
    private val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Insertion order makes the published tag list follow first-seen order.
     */
    private val tracks = LinkedHashMap<String, TagTrack>()
    private var selectedMac: String? = null
    private var scanStatus = ScanStatus.STOPPED
    private var visible = false
    private var demoJob: Job? = null

    private val _state = MutableStateFlow(UiState(demo = prefs.getBoolean(KEY_DEMO, false)))
    val state: StateFlow<UiState> = _state.asStateFlow()

    val demo: Boolean get() = _state.value.demo

    init {
        // Periodic publish so snapshot ages and expiry stay current.
        viewModelScope.launch {
            while (isActive) {
                publish()
                delay(PUBLISH_MS)
            }
        }
    }

    fun onAdvertisement(mac: String, rssi: Int, bytes: ByteArray?) {
        // Advertisements the parser rejects create no track.
        val beacon = parser.parseAdvertising(bytes) ?: return
        val now = SystemClock.elapsedRealtime()
        // The track keeps wall-clock time from its first sighting, but samples use elapsedRealtime
        // so expiry ignores clock changes.
        val track = tracks.getOrPut(mac) { TagTrack(mac, System.currentTimeMillis()) }
        track.add(now, rssi, beacon)
    }

    fun select(mac: String?) {
        selectedMac = mac
        publish()
    }

    fun setScanStatus(status: ScanStatus) {
        scanStatus = status
        publish()
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        updateDemo()
    }

    fun setDemo(on: Boolean) {
        // Repeating the current value skips the preference write and leaves existing tracks in
        // place.
        if (on == demo) return
        prefs.edit().putBoolean(KEY_DEMO, on).apply()
        // Clearing keeps live and demo tags from mixing in one list.
        tracks.clear()
        _state.value = _state.value.copy(demo = on)
        updateDemo()
        publish()
    }

    fun clear() {
        tracks.clear()
        publish()
    }

    private fun updateDemo() {
        val shouldRun = demo && visible
        // The null check stops a second generator from starting when visibility is set again.
        if (shouldRun && demoJob == null) {
            demoJob = viewModelScope.launch {
                val generator = DemoTags()
                val start = SystemClock.elapsedRealtime()
                while (isActive) {
                    // Seconds since the generator started; 2500 ms elapsed gives t = 2.5.
                    val t = (SystemClock.elapsedRealtime() - start) / 1000.0
                    for (adv in generator.step(t)) onAdvertisement(adv.mac, adv.rssi, adv.bytes)
                    delay(40)
                }
            }
        } else if (!shouldRun) {
            demoJob?.cancel()
            demoJob = null
        }
    }

    private fun publish() {
        val now = SystemClock.elapsedRealtime()
        // A tag last seen more than 300000 ms ago is forgotten. If it was selected, selected
        // becomes null, but selectedMac is kept.
        tracks.values.removeAll { now - it.lastSeen > FORGET_MS }
        val snaps = tracks.values.map { it.snapshot(now, it.mac == selectedMac) }
        _state.value = _state.value.copy(
            tags = snaps,
            selected = snaps.firstOrNull { it.mac == selectedMac },
            status = if (demo) ScanStatus.DEMO else scanStatus,
        )
    }

    private companion object {
        const val KEY_DEMO = "demo"
        const val PUBLISH_MS = 250L
        const val FORGET_MS = 5 * 60 * 1000L
    }
}
