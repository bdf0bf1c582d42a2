/*
 * Value pairing a path string with a name string; neither is nullable.
 */
package com.obnelia.launcher.domain.theme

data class PlannedFont(val path: String, val name: String)
