package com.obnelia.launcher.ui.home.settings

/**
 * Represents a ROM root directory.
 * [source] indicates how this root was added.
 * [needsAccess] marks a root whose access has to be granted again.
 */
data class RomRootItem(
    val treeUri: String,
    val displayPath: String,
    val isExternal: Boolean,
    val source: RomRootSource,
    val needsAccess: Boolean = false
)
