/*
 * Groups the handlers the platform options dialog calls for media scraping, media sources,
 * removal, image upload, display preference and emulator choice; an implementer supplies each one
 * as a function-typed property.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotSource
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType

/**
 * Callbacks used by the platform options dialog.
 */
interface PlatformOptionsCallbacks {
    val onDismissMediaScrape: () -> Unit
    val onOpenMediaScrape: (PlatformMediaType) -> Unit
    /**
     * Takes both the media type and the source chosen for that slot.
     */
    val onSetMediaSource: (PlatformMediaType, MediaSlotSource) -> Unit
    val onRemoveMedia: (PlatformMediaType) -> Unit
    val onApplyScrapedMedia: (String) -> Unit
    val onUploadImage: (Uri, PlatformMediaType) -> Unit
    val onSetDisplayPreference: (DisplayPreference) -> Unit
    val onSelectEmulator: (EmulatorOption) -> Unit
}
