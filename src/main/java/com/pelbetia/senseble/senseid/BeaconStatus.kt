package com.pelbetia.senseble.senseid

/** Outcome of parsing a beacon payload; explains why its values may be missing. */
enum class BeaconStatus { OK, UNKNOWN_TYPE, UNSUPPORTED_VERSION, BAD_PAYLOAD }
