/*
 * Holds one decoded beacon with its raw fields, matched type definition, status and decoded
 * values.
 */
package com.pelbetia.senseble.senseid

data class SenseidBeacon(
    val type: Int,
    val fwVersion: Int,
    val payload: ByteArray,
    val typeDef: TypeDef?,
    val status: BeaconStatus,
    val values: List<SenseidValue>
) {
    /**
     * Without a definition, type 10 yields "Unknown SenseBLE (0x0A)".
     */
    val name: String get() = typeDef?.name ?: "Unknown SenseBLE (0x%02X)".format(type)

    /**
     * The payload is compared by content, and typeDef and values are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other is SenseidBeacon &&
            other.type == type &&
            other.fwVersion == fwVersion &&
            other.payload contentEquals payload &&
            other.status == status
    }

    /**
     * The hash omits status, so beacons that are equal still hash alike.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + fwVersion
        result = 31 * result + payload.contentHashCode()
        return result
    }
}
