/*
 * Kinds of value a TypedExtra can declare for its string value.
 */
package com.obnelia.launcher.launcher

enum class ExtraType {
    STRING, STRING_ARRAY, INT, BOOLEAN
}
