/*
 * Turns a SENSEID advertisement into typed readings, driven by a BleDefinitions instance.
 * parseAdvertising keeps only advertisements whose local name matches the definitions exactly and
 * that carry data under COMPANY_ID, then hands that data to parseManufacturerData. That method
 * reads a type byte and a firmware byte, looks up the type's field list, and walks it to read each
 * fixed-size field and apply its transform. A known failure after the header still yields a beacon
 * carrying a status and no values. Null is returned only for a missing or non-matching
 * advertisement, or for manufacturer data shorter than two bytes.
 */
package com.pelbetia.senseble.senseid

/** Parses SENSEID beacons into values. */
class BeaconParser(private val defs: BleDefinitions) {

    /** Returns null if the adv does not match these definitions. */
    fun parseAdvertising(adv: ByteArray?): SenseidBeacon? {
        if (adv == null) return null
        val data = AdvertisingData.parse(adv)
        if (data.localName != defs.localName) return null
        val md = data.manufacturerData[COMPANY_ID] ?: return null
        return parseManufacturerData(md)
    }

    /** md = [type][fwVersion][payload...]. */
    fun parseManufacturerData(md: ByteArray): SenseidBeacon? {
        if (md.size < 2) return null
        val type = md[0].toInt() and 0xFF
        val fwVersion = md[1].toInt() and 0xFF
        // Field offsets are counted from the third manufacturer byte, since the two header bytes
        // are excluded.
        val payload = md.copyOfRange(2, md.size) // owned copy
        val t = defs.types[type]
            ?: return SenseidBeacon(type, fwVersion, payload, null, BeaconStatus.UNKNOWN_TYPE, emptyList())
        // Only the global minimum is checked here; the type's fwVersions list is not consulted.
        if (fwVersion < defs.minFwVersion) {
            return SenseidBeacon(type, fwVersion, payload, t, BeaconStatus.UNSUPPORTED_VERSION, emptyList())
        }
        val values = ArrayList<SenseidValue>()
        var off = 0
        // Fields sit back to back in dataDef order, and off is the running sum of their sizes:
        // uint16, padding, int8 sit at offsets 0, 2 and 3 and need 4 payload bytes. If any field
        // overruns the payload, the result is BAD_PAYLOAD with no values, even for fields already
        // read. Extra trailing bytes are ignored. An unknown type string throws from sizeOf.
        for (d in t.dataDef) {
            val size = sizeOf(d.type)
            if (off + size > payload.size) {
                return SenseidBeacon(type, fwVersion, payload, t, BeaconStatus.BAD_PAYLOAD, emptyList())
            }
            if (!d.isPadding) {
                val raw = read(d.type, payload, off)
                values.add(SenseidValue(d, raw, transform(d, raw)))
            } // padding is part of the struct layout (offsets) but produces no reading
            off += size
        }
        return SenseidBeacon(type, fwVersion, payload, t, BeaconStatus.OK, values)
    }

    companion object {
        const val COMPANY_ID = 0xFFFF

        private fun sizeOf(type: String) = when (type) {
            "uint8", "int8", "padding" -> 1
            "uint16", "int16", "uint16be", "int16be" -> 2
            "float" -> 4
            else -> throw IllegalArgumentException("Unknown data type: $type")
        }

        /**
         * Multi-byte reads build on u8 so that lower bytes do not sign-extend. For bytes FE FF,
         * int16 gives 0xFFFE, which is -2, uint16 gives 65534, and uint16be gives 0xFEFF.
         */
        private fun u8(b: ByteArray, i: Int) = b[i].toInt() and 0xFF

        /** Little-endian by default; *be variants big-endian. */
        private fun read(type: String, b: ByteArray, i: Int): Number = when (type) {
            "uint8" -> u8(b, i)
            "int8" -> b[i].toInt() // sign-extend
            "uint16" -> u8(b, i) or (u8(b, i + 1) shl 8)
            "int16" -> (u8(b, i) or (u8(b, i + 1) shl 8)).toShort().toInt() // sign-extend
            "uint16be" -> (u8(b, i) shl 8) or u8(b, i + 1)
            "int16be" -> ((u8(b, i) shl 8) or u8(b, i + 1)).toShort().toInt() // sign-extend
            "float" -> Float.fromBits(
                u8(b, i) or (u8(b, i + 1) shl 8) or (u8(b, i + 2) shl 16) or (u8(b, i + 3) shl 24)
            )
            else -> throw IllegalArgumentException("Unknown data type: $type")
        }

        /**
         * A null result keeps the raw reading but omits the converted value. For linear,
         * coefficients[0] is the offset and [1] the slope: with [-40, 0.5], raw 100 gives 10.
         */
        private fun transform(d: DataDef, raw: Number): Double? {
            val r = raw.toDouble()
            return when (d.transform) {
                "none" -> r
                "linear" -> r * d.coefficients[1] + d.coefficients[0]
                "thermistor-beta" -> {
                    // ADC counts at or beyond the limits give no finite temperature.
                    if (r <= 0.0 || r >= 4095.0) return null
                    // coefficients: [beta, r25(ohms), t25(degC)]; 10 kΩ series resistor
                    val beta = d.coefficients[0]; val r25 = d.coefficients[1]; val t25 = d.coefficients[2]
                    // The series resistor is 10 kΩ, so for r = 2047.5, rTherm = 10000 * 2047.5 /
                    // 2047.5 = 10000 ohms.
                    val rTherm = 10000.0 * r / (4095.0 - r)
                    // Beta equation in kelvin, 1/T = 1/T25 + ln(R/R25)/beta. With rTherm equal to
                    // r25 the log term is 0, so the result equals t25.
                    val inv = 1.0 / (273.15 + t25) + 1.0 / beta * Math.log(rTherm / r25)
                    1.0 / inv - 273.15
                }
                else -> null // unknown transform: keep raw, omit value
            }
        }
    }
}
