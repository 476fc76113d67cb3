/*
 * Scanner states: active, demo, stopped, or why scanning cannot run.
 */
package com.pelbetia.senseble.model

enum class ScanStatus { SCANNING, DEMO, NO_PERMISSION, BLUETOOTH_OFF, LOCATION_OFF, NO_BLE, STOPPED }
