/*
 * Pairs a font's URI string with its name; neither may be null.
 */
package com.obnelia.launcher.domain.theme

data class ExportFont(val uri: String, val name: String)
