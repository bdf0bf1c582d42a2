/*
 * Implements the platform options callbacks by forwarding each one to the matching method of the
 * activity's platformOptionsViewModel. Each property is a lambda that captures the activity rather
 * than the view model. So the view model is read from the activity every time a callback fires,
 * not once when this object is built. Arguments pass through unchanged, including a null emulator
 * or display choice.
 */
package com.obnelia.launcher

import android.net.Uri
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.ui.home.PlatformOptionsCallbacks
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotSource
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType

/**
 * activity is a plain constructor parameter, not a stored property, so it is reachable only
 * through the lambdas that capture it.
 */
class PlatformOptionsCallbacksImpl(
    activity: SecondaryDisplayActivity,
) : PlatformOptionsCallbacks {
    override val onSelectEmulator: (EmulatorOption?) -> Unit =
        { activity.platformOptionsViewModel.selectEmulator(it) }

    override val onSetDisplayPreference: (DisplayPreference?) -> Unit =
        { activity.platformOptionsViewModel.setDisplayPreference(it) }

    override val onUploadImage: (Uri, PlatformMediaType) -> Unit =
        { uri, mediaType -> activity.platformOptionsViewModel.uploadImage(uri, mediaType) }

    override val onRemoveMedia: (PlatformMediaType) -> Unit =
        { activity.platformOptionsViewModel.removeMedia(it) }

    override val onSetMediaSource: (PlatformMediaType, MediaSlotSource) -> Unit =
        { mediaType, source -> activity.platformOptionsViewModel.setMediaSource(mediaType, source) }

    override val onOpenMediaScrape: (PlatformMediaType) -> Unit =
        { activity.platformOptionsViewModel.openMediaScrape(it) }

    override val onDismissMediaScrape: () -> Unit =
        { activity.platformOptionsViewModel.dismissMediaScrape() }

    override val onApplyScrapedMedia: (String) -> Unit =
        { activity.platformOptionsViewModel.applyScrapedMedia(it) }
}
