/*
 * Normalizes text for a probe field: null or blank becomes "-", and each whitespace run becomes
 * "_", so "a  b" gives "a_b".
 */
package com.obnelia.launcher.ui.home.browse

private val WHITESPACE = Regex("\\s+")

fun probeField(value: String?): String =
    if (value.isNullOrBlank()) "-" else value.replace(WHITESPACE, "_")
