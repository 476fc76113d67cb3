/*
 * Splits a legacy BLE advertising payload into its length-type-value AD structures, keeping only
 * the local name and the manufacturer-specific entries. parse walks the bytes once, front to back.
 * It stops at the first zero length, or at a structure that runs past the buffer, and returns
 * whatever it has collected by then.
 */
package com.pelbetia.senseble.senseid

/** AD-type parser for one legacy advertisement. */
class AdvertisingData private constructor(
    /** Complete/Shortened Local Name (AD 0x08/0x09), or null if absent. */
    val localName: String?,
    /** company id → payload bytes, first occurrence wins. */
    val manufacturerData: Map<Int, ByteArray>,
) {
    companion object {
        private const val SHORT_NAME = 0x08
        private const val COMPLETE_NAME = 0x09
        private const val MANUFACTURER = 0xFF

        /** Parses a legacy advertising payload into AD structures. */
        fun parse(bytes: ByteArray): AdvertisingData {
            var name: String? = null
            val mfr = HashMap<Int, ByteArray>()
            var i = 0
            while (i < bytes.size) {
                // Each structure is [len][type][data...], where len counts the type byte plus the
                // data, so data runs from i+2 up to end; for bytes 03 FF 34 12, len is 3, end is
                // 4, type is 0xFF and data is 34 12.
                val len = bytes[i].toInt() and 0xFF
                if (len == 0) break // zero-length AD → stop, keep what we have
                val end = i + 1 + len
                if (end > bytes.size) break // truncated trailing AD → stop
                val type = bytes[i + 1].toInt() and 0xFF
                val data = bytes.copyOfRange(i + 2, end)
                when (type) {
                    SHORT_NAME -> {
                        // A shortened name is kept only while no name is set, and a complete name
                        // always overwrites, so a complete name wins whatever its position.
                        if (name == null) name = String(data, Charsets.UTF_8)
                    }
                    COMPLETE_NAME -> name = String(data, Charsets.UTF_8) // complete wins
                    MANUFACTURER -> {
                        if (data.size >= 2) {
                            // With data 34 12 AA the id is 0x1234 and the stored payload is AA;
                            // data under two bytes is dropped.
                            val id = (data[0].toInt() and 0xFF) or
                                ((data[1].toInt() and 0xFF) shl 8) // little-endian
                            // first occurrence wins, including on duplicate company ids
                            mfr.putIfAbsent(id, data.copyOfRange(2, data.size))
                        }
                    }
                    else -> Unit // unknown AD type: skip
                }
                // Because len is at least 1 here, end is always past i, so the loop always
                // advances.
                i = end
            }
            return AdvertisingData(name, mfr)
        }
    }
}
