/*
 * Accumulates adverts for one tag. add records the latest beacon and RSSI, keeps a 5 s window of
 * arrival times for rate, and keeps a history of OK-status samples capped at 10 minutes and 6000
 * entries. snapshot copies this state into a TagSnapshot and needs at least one earlier add.
 */
package com.pelbetia.senseble.model

import com.pelbetia.senseble.senseid.BeaconStatus
import com.pelbetia.senseble.senseid.SenseidBeacon

/** Mutable per-tag track. */
class TagTrack(val mac: String, val firstSeenWallMs: Long) {
    var beacon: SenseidBeacon? = null
        private set
    var rssi = 0
        private set
    var lastSeen = 0L
        private set
    var count = 0L
        private set
    private val arrivals = ArrayDeque<Long>()
    val history = ArrayDeque<Sample>()

    fun add(now: Long, rssi: Int, b: SenseidBeacon) {
        beacon = b; this.rssi = rssi; lastSeen = now; count++
        arrivals.addLast(now)
        // Drops arrivals older than the window, so the deque holds only the last 5 s.
        while (arrivals.isNotEmpty() && now - arrivals.first() > RATE_WINDOW_MS) arrivals.removeFirst()
        if (b.status == BeaconStatus.OK) {
            // Fields without a value become NaN, so every sample keeps one slot per field.
            history.addLast(Sample(now, rssi, b.values.map { it.value ?: Double.NaN }.toDoubleArray()))
            while (history.isNotEmpty() && (now - history.first().t > HISTORY_MS || history.size > MAX_SAMPLES))
                history.removeFirst()
        }
    }

    /**
     * Also prunes, so callers must pass a now that never decreases; 15 arrivals in the window give
     * 3.0 per second.
     */
    fun rate(now: Long): Double {
        while (arrivals.isNotEmpty() && now - arrivals.first() > RATE_WINDOW_MS) arrivals.removeFirst()
        return arrivals.size * 1000.0 / RATE_WINDOW_MS
    }

    fun snapshot(now: Long, withHistory: Boolean) = TagSnapshot(
        mac = mac, beacon = beacon!!, rssi = rssi, ageMs = now - lastSeen, rate = rate(now),
        count = count, firstSeenWallMs = firstSeenWallMs,
        history = if (withHistory) history.toList() else emptyList(), now = now,
    )

    companion object {
        const val RATE_WINDOW_MS = 5000L
        const val HISTORY_MS = 10 * 60 * 1000L
        const val MAX_SAMPLES = 6000
    }
}
