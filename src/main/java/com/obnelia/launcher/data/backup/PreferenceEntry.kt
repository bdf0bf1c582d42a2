/*
 * Describes one preference as a key, a type tag and one nullable field per value kind, each
 * defaulting to null.
 */
package com.obnelia.launcher.data.backup

data class PreferenceEntry(
    val key: String,
    val type: PreferenceValueType,
    val stringValue: String? = null,
    val booleanValue: Boolean? = null,
    val intValue: Int? = null,
    val longValue: Long? = null,
    val floatValue: Float? = null,
    val stringSetValue: List<String>? = null
)
