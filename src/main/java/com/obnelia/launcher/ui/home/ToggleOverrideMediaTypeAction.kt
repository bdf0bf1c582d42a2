/*
 * Adapts a three-argument media-type toggle to a two-argument callback by putting the bound
 * platform's id first, read at each call. Unlike the other actions, it plays no sound.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.models.PlatformWithDetails

internal class ToggleOverrideMediaTypeAction(
    private val onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit,
    private val platform: PlatformWithDetails
) : (MediaType, Boolean) -> Unit {
    override fun invoke(mediaType: MediaType, enabled: Boolean) {
        onToggleExternalOverrideMediaType(
            platform.platform.id,
            mediaType,
            enabled
        )
    }
}
