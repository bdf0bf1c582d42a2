/*
 * Pairs a cover id with its image URI string, compared by value.
 */
package com.obnelia.launcher.ui.home.background

data class FloatingCoverSource(
    val id: String,
    val coverUri: String,
)
