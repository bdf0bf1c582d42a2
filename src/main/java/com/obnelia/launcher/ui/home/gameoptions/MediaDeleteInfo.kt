package com.obnelia.launcher.ui.home.gameoptions

/** A request to delete a single media item. */
data class MediaDeleteInfo(
    val mediaId: String,
    val mediaType: MediaPickerType,
)
