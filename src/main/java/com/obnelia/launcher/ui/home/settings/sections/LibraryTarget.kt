/*
 * Holds an optional platform id together with an optional selected URI string.
 */
package com.obnelia.launcher.ui.home.settings.sections

internal data class LibraryTarget(
    val platformId: String?,
    val selectedUri: String?
)
