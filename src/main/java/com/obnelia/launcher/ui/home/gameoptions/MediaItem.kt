/*
 * A media entry with an id, a URI, an active flag (false by default) and an optional source.
 */
package com.obnelia.launcher.ui.home.gameoptions

import com.obnelia.launcher.data.entities.MediaSource

data class MediaItem(
    val id: String,
    val uri: String,
    val isActive: Boolean = false,
    val source: MediaSource? = null,
)
