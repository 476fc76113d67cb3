/*
 * Describes one payload field: magnitude, units, type, and a transform with its coefficients.
 */
package com.pelbetia.senseble.senseid

data class DataDef(
    val magnitude: String,
    val magnitudeShort: String,
    val unitLong: String,
    val unitShort: String,
    val type: String,
    val transform: String,
    val coefficients: List<Double>
) {
    /**
     * Padding entries match the type string exactly.
     */
    val isPadding: Boolean get() = type == TYPE_PADDING

    companion object {
        const val TYPE_PADDING = "padding"
    }
}
