/*
 * Reads a float resource whatever its stored type, turning dimension and fraction values into
 * plain floats without density scaling.
 */
package com.obnelia.launcher.utils

import android.content.res.Resources
import android.util.TypedValue

fun Resources.getFloatCompat(resId: Int): Float = TypedValue().run {
    getValue(resId, this, true)
    when (type) {
        TypedValue.TYPE_FLOAT -> float
        TypedValue.TYPE_DIMENSION -> TypedValue.complexToFloat(data)
        TypedValue.TYPE_FRACTION -> getFraction(1f, 1f)
        else -> float
    }
}
