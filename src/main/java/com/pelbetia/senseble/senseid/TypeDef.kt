/*
 * Defines a beacon type: field layout, supported firmware versions and optional links.
 */
package com.pelbetia.senseble.senseid

data class TypeDef(
    val id: Int,
    val name: String,
    val description: String,
    val dataDef: List<DataDef>,
    val fwVersions: List<Int>,
    val datasheetUrl: String?,
    val storeUrl: String?
)
