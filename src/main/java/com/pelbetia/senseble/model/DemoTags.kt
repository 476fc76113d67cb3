/*
 * Simulates five SenseID tags for demo mode. Each Sim pairs a tag's address, type byte, mean
 * advert rate and base RSSI with a payload function of time. step(t) walks every Sim, emits each
 * advert whose scheduled time has passed, and reschedules it. advertising() wraps each payload
 * into BLE advertising bytes. One seeded generator is shared by step and the payload lambdas, so
 * the output depends on the order and times of step calls.
 */
package com.pelbetia.senseble.model

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/** Generates simulated SenseID advertisements at irregular intervals. */
class DemoTags {
    /**
     * The seed is fixed, so the same sequence of step times gives the same adverts.
     */
    private val rnd = Random(7)

    private class Sim(
        val mac: String,
        val type: Int,
        val ratePerS: Double,
        val rssiBase: Int,
        val payload: (Double) -> ByteArray,
        val offline: (Double) -> Boolean = { false },
    ) { var next = 0.0 }

    private val sims = listOf(
        Sim("00:00:5E:00:53:05", 0x05, 3.0, -52, { t ->
            // temperature + humidity
            u16be((23.4 + 0.6 * sin(2 * PI * t / 90) + 45) / SCALE_SHT_TEMP) +
                u16be((46.0 + 4.0 * sin(2 * PI * t / 120 + 1)) / SCALE_HUM)
        }),
        Sim("00:00:5E:00:53:01", 0x01, 2.5, -61, { t ->
            // temperature
            i16be((21.8 + 0.3 * sin(2 * PI * t / 60) + rnd.nextDouble() * 0.02) / SCALE_TEMP)
        }),
        Sim("00:00:5E:00:53:02", 0x02, 6.0, -48, { t ->
            // accelerometer X/Y/Z, tilting by up to 25° (in radians)
            val tilt = sin(2 * PI * t / 8) * 0.4363323129985824
            val ax = (rnd.nextDouble() - 0.5) * 0.02
            val ay = sin(tilt)
            val az = cos(tilt)
            i16le(ax / SCALE_ACC) + i16le(ay / SCALE_ACC) + i16le(az / SCALE_ACC)
        }),
        Sim("00:00:5E:00:53:03", 0x03, 2.0, -66, { t ->
            // X/Y/Z field rotating in the horizontal plane, fixed Z
            i16le(0.25 * cos(2 * PI * t / 20) / 0.0015) +
                i16le(0.25 * sin(2 * PI * t / 20) / 0.0015) +
                i16le(-0.38 / 0.0015)
        }),
        // NTC thermistor; goes offline part of the time
        Sim("00:00:5E:00:53:06", 0x06, 2.0, -70, { t ->
            val temp = 36.6 + 0.2 * sin(2 * PI * t / 30)
            // Beta-model resistance, which is 10000 at 25 °C (298.15 K) and about 6090 at 36.6 °C.
            val r = 10000.0 * exp(3950 * (1 / (temp + 273.15) - 1 / 298.15))
            // Scales the divider reading to 0..4095, so about 6090 ohms gives about 1550.
            u16le(4095 * r / (r + 10000.0))
        }, offline = { t -> (t % 45) > 37 }),
    )

    class Advert(val mac: String, val rssi: Int, val bytes: ByteArray)

    /**
     * Returns every advert due at or before t, so a long gap between calls yields all the missed
     * adverts in one list.
     */
    fun step(t: Double): List<Advert> {
        val out = mutableListOf<Advert>()
        for (s in sims) {
            // A next of 0.0 marks an unscheduled tag, so on first use the tag starts at a random
            // point within one mean interval.
            if (s.next == 0.0) s.next = t + rnd.nextDouble() / s.ratePerS
            while (s.next <= t) {
                // An offline time skips the advert but the schedule still advances; for the
                // thermistor this covers 37 to 45 s of every 45 s cycle.
                if (!s.offline(s.next)) {
                    // Adds a slow ±5 sine to the base, with its phase shifted per tag by list
                    // index, plus uniform noise from -3 to 3 (the upper bound is exclusive).
                    val rssi = s.rssiBase + (5 * sin(s.next / 7 + sims.indexOf(s))).roundToInt() + rnd.nextInt(-3, 4)
                    out += Advert(s.mac, rssi, advertising(s.type, s.payload(s.next)))
                }
                // Gaps run from 0.6 to 1.4 mean periods, so the mean rate stays ratePerS; at 2.0
                // per second, gaps run from 0.3 to 0.7 s.
                s.next += (0.6 + rnd.nextDouble() * 0.8) / s.ratePerS
            }
        }
        return out
    }

    companion object {
        private const val SCALE_TEMP = 0.25 / 32
        private const val SCALE_SHT_TEMP = 175.0 / 65535
        private const val SCALE_HUM = 100.0 / 65535
        private const val SCALE_ACC = 1.0 / 16384

        /**
         * Rounds, then saturates, so out-of-range values stick at the limit instead of wrapping.
         */
        private fun clamp(v: Double, lo: Int, hi: Int) = v.roundToInt().coerceIn(lo, hi)
        private fun u16be(v: Double): ByteArray { val x = clamp(v, 0, 65535); return byteArrayOf((x shr 8).toByte(), x.toByte()) }
        private fun i16be(v: Double): ByteArray { val x = clamp(v, -32768, 32767); return byteArrayOf((x shr 8).toByte(), x.toByte()) }
        private fun u16le(v: Double): ByteArray { val x = clamp(v, 0, 65535); return byteArrayOf(x.toByte(), (x shr 8).toByte()) }
        private fun i16le(v: Double): ByteArray { val x = clamp(v, -32768, 32767); return byteArrayOf(x.toByte(), (x shr 8).toByte()) }

        /** Wraps a raw SenseID payload into advertising data (local name plus manufacturer data). */
        fun advertising(type: Int, payload: ByteArray): ByteArray {
            val sense = byteArrayOf(0xFF.toByte(), 0xFF.toByte(), type.toByte(), 0x02) + payload
            // Builds two AD structures: a 3-byte local-name field, then a manufacturer-specific
            // field whose length byte counts the 0xFF type byte plus sense.
            return byteArrayOf(0x03, 0x09, 0x4B, 0x4C, (sense.size + 1).toByte(), 0xFF.toByte()) + sense
        }
    }
}
