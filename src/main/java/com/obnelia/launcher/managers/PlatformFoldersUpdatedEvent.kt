package com.obnelia.launcher.managers

/**
 * Data value holding a list of platform IDs, compared structurally.
 */
data class PlatformFoldersUpdatedEvent(val platformIds: List<String>)
