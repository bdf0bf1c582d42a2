/*
 * Sealed hierarchy of five typed value wrappers, so a when over them can be exhaustive without
 * else.
 */
package com.obnelia.launcher.domain.theme

sealed interface PlannedValue {
    data class EnumName(val name: String) : PlannedValue
    data class Text(val value: String) : PlannedValue
    data class Bool(val value: Boolean) : PlannedValue
    data class IntValue(val value: Int) : PlannedValue
    data class FloatValue(val value: Float) : PlannedValue
}
