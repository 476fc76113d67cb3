/*
 * One OK-status history point from TagTrack.add, holding time, RSSI and field values.
 */
package com.pelbetia.senseble.model

class Sample(val t: Long, val rssi: Int, val values: DoubleArray)
