/*
 * Checks BeaconParser against small hand-built definitions rather than the app's own. Type 7
 * exercises raw integer types and padding, and type 8 exercises transforms. md builds manufacturer
 * data as type byte, firmware byte and payload, which parseManufacturerData reads. The tests cover
 * rejected adverts, old firmware, short payloads, byte order, signedness and the linear and
 * thermistor transforms.
 */
package com.pelbetia.senseble.senseid

import com.pelbetia.senseble.model.DemoTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BeaconParserTest {
    /**
     * Builds one data_def entry as JSON. Only type, transform and coefficients vary between
     * entries; the names and units are fixed placeholders.
     */
    private fun def(type: String, transform: String = "none", c: String = "[]") =
        """{"magnitude":"M","magnitude_short":"M","unit_long":"u","unit_short":"u","type":"$type","transform":"$transform","coefficients":$c}"""

    /**
     * min_fw_version 2 is what makes firmware byte 1 unsupported below. local_name KL is the name
     * an advert must carry to count.
     */
    private val parser = BeaconParser(BleDefinitions.fromJson("""{"local_name":"KL","min_fw_version":2,"types":{
        "7":{"name":"A-B","description":"d","data_def":[${def("uint16")},${def("padding")},${def("int8")},${def("uint16be")},${def("int16")},${def("int16be")}]},
        "8":{"name":"A-C","description":"d","data_def":[${def("uint16", "linear", "[-40, 0.5]")},${def("uint16", "thermistor-beta", "[3950, 10000, 25]")},${def("uint16", "thermistor-beta", "[3950, 10000, 25]")},${def("uint8", "odd")}]}}}"""))

    private fun md(type: Int, fw: Int, vararg b: Int) = byteArrayOf(type.toByte(), fw.toByte()) + ByteArray(b.size) { b[it].toByte() }

    @Test fun advertsOfOtherNamesOrWithoutDataAreNotOurs() {
        // A null advert, an advert of another name and a one-byte manufacturer record each yield
        // null, because the record is shorter than the type and firmware bytes. Type 9 is not
        // defined, yet it still yields a beacon, with status UNKNOWN_TYPE.
        assertNull(parser.parseAdvertising(byteArrayOf(0x03, 0x09, 0x4B, 0x4D, 0x04, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0x07)))
        assertNull(parser.parseAdvertising(null))
        assertNull(parser.parseManufacturerData(byteArrayOf(7)))
        assertEquals(BeaconStatus.UNKNOWN_TYPE, parser.parseAdvertising(DemoTags.advertising(9, byteArrayOf()))!!.status)
    }

    @Test fun oldFirmwareAndShortPayloadGiveAStatusAndNoValues() {
        val old = parser.parseManufacturerData(md(7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))!!
        assertEquals(BeaconStatus.UNSUPPORTED_VERSION, old.status)
        // Type 7 needs more than the four payload bytes given here, so the status is BAD_PAYLOAD
        // and no values are returned.
        val short = parser.parseManufacturerData(md(7, 2, 1, 0, 0, 5))!!
        assertEquals(BeaconStatus.BAD_PAYLOAD, short.status)
        assertEquals(0, short.values.size)
    }

    @Test fun byteOrderSignednessAndPaddingSetEachValue() {
        // The asserted values fix the byte layout. FE FF little-endian is 65534. Padding skips
        // 0x55 and yields no value, and int8 FF is -1. FE FF big-endian is 0xFEFF, and FE FF and
        // FF FE read as signed 16-bit in either order are both -2. The trailing 0x99 is left
        // unread.
        val b = parser.parseManufacturerData(md(7, 2, 0xFE, 0xFF, 0x55, 0xFF, 0xFE, 0xFF, 0xFE, 0xFF, 0xFF, 0xFE, 0x99))!!
        assertEquals(BeaconStatus.OK, b.status)
        assertEquals(listOf(65534.0, -1.0, 0xFEFF.toDouble(), -2.0, -2.0), b.values.map { it.value })
    }

    @Test fun linearAndThermistorTransforms() {
        val b = parser.parseManufacturerData(md(8, 2, 100, 0, 0xFF, 0x07, 0, 0, 9))!!
        // The raw bytes 100, 0 read 100 little-endian, and linear gives -40 + 0.5 × 100 = 10.
        assertEquals(10.0, b.values[0].value!!, 1e-9)
        assertEquals(25.0, b.values[1].value!!, 0.05)   // 2047 of 4095: the thermistor equals r25
        assertNull(b.values[2].value)                    // no probe
        assertNull(b.values[3].value)                    // unknown transform keeps the raw reading only
        // The raw byte is still kept when the transform is not one the parser knows.
        assertEquals(9, b.values[3].raw)
    }
}
