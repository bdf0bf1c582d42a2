/*
 * Holds whether a grid card shows its background, along with its foreground string.
 */
package com.obnelia.launcher.domain.theme

data class CurrentGridCardState(
    val showBackground: Boolean,
    val foreground: String,
)
