package com.obnelia.launcher.data.scraping.storage

import android.net.Uri

/**
 * A media file found during directory listing: its display filename and the Uri
 * it can be read back from.
 */
data class ListedMediaFile(
    val name: String,
    val uri: Uri,
)
