/*
 * Builds a BleDefinitions from the JSON definitions text; BeaconParser uses its localName,
 * minFwVersion and types map to decode beacons. Each entry under "types" becomes a TypeDef with
 * its ordered data_def field list. Missing required keys throw from getValue, and a JSON value of
 * the wrong shape throws from the jsonObject, jsonArray or jsonPrimitive accessors. Missing
 * version and min_fw_version become 0, date becomes empty, the URLs become null and fw_versions
 * becomes empty.
 */
package com.pelbetia.senseble.senseid

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Parsed BLE definitions file. */
class BleDefinitions(
    val schemaVersion: Int,
    val date: String,
    val localName: String,
    val minFwVersion: Int,
    val types: Map<Int, TypeDef>,
) {
    companion object {
        /** Parses the JSON definitions file into typed maps. */
        fun fromJson(text: String): BleDefinitions {
            val root = Json.parseToJsonElement(text).jsonObject
            val types = root.obj("types").entries.associate { (typeStr, el) ->
                val type = typeStr.toInt()
                val o = el.jsonObject
                type to TypeDef(
                    id = type,
                    name = o.str("name"),
                    description = o.str("description"),
                    dataDef = o.arr("data_def").map { dataEl ->
                        val d = dataEl.jsonObject
                        DataDef(
                            magnitude = d.str("magnitude"),
                            magnitudeShort = d.str("magnitude_short"),
                            unitLong = d.str("unit_long"),
                            unitShort = d.str("unit_short"),
                            type = d.str("type"),
                            transform = d.str("transform"),
                            coefficients = d.arr("coefficients").map { it.jsonPrimitive.doubleOrNull ?: 0.0 },
                        )
                    },
                    fwVersions = o.arrOrEmpty("fw_versions").mapNotNull { it.jsonPrimitive.intOrNull },
                    datasheetUrl = o.strOrNull("datasheet_url"),
                    storeUrl = o.strOrNull("store_url"),
                )
            }
            return BleDefinitions(
                schemaVersion = root["version"]?.jsonPrimitive?.intOrNull ?: 0,
                date = root.strOrNull("date").orEmpty(),
                localName = root.str("local_name"),
                minFwVersion = root["min_fw_version"]?.jsonPrimitive?.intOrNull ?: 0,
                types = types,
            )
        }

        private fun JsonObject.obj(k: String) = getValue(k).jsonObject
        private fun JsonObject.arr(k: String) = getValue(k).jsonArray
        private fun JsonObject.arrOrEmpty(k: String) = (this[k] as? JsonArray) ?: emptyList<JsonElement>()
        /**
         * content accepts a numeric value as its text, so "name": 5 yields "5".
         */
        private fun JsonObject.str(k: String) = getValue(k).jsonPrimitive.content
        /**
         * Returns null for an absent key, a non-primitive value or a non-string primitive, so
         * "date": 5 ends up as an empty date.
         */
        private fun JsonObject.strOrNull(k: String) = (this[k] as? JsonPrimitive)?.takeIf { it.isString }?.content
    }
}
