/*
 * Three raw value kinds; every number, integral or not, is held as a Double.
 */
package com.obnelia.launcher.domain.theme

sealed interface PresetRawValue {
    data class Bool(val value: Boolean) : PresetRawValue
    data class Str(val value: String) : PresetRawValue
    data class Num(val value: Double) : PresetRawValue
}
