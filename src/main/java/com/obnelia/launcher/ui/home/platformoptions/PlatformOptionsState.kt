package com.obnelia.launcher.ui.home.platformoptions

/**
 * Returns the broadest MIME-type filter list the system file picker should accept for the given
 * media type.
 *
 * Backgrounds accept both static images and videos.  Logos and icons accept static images only.
 */
fun platformMediaFilePickerMimeTypes(mediaType: PlatformMediaType): List<String> =
    when (mediaType) {
        // Wildcard subtypes let the picker accept any image or video format instead of listing
        // each one.
        PlatformMediaType.BACKGROUND -> listOf("image/*", "video/*")
        PlatformMediaType.LOGO,
        PlatformMediaType.ICON -> listOf("image/*")
    }
