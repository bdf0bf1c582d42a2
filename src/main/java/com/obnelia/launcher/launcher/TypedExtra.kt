package com.obnelia.launcher.launcher

/**
 * Typed extra for Intent
 */
data class TypedExtra(
    val key: String,
    val value: String,
    val type: ExtraType
)
