/*
 * Looks up the display name of the document behind a stored audio URI string, or returns null when
 * there is none to show.
 */
package com.obnelia.launcher.audio

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

fun resolveAudioDisplayName(context: Context, uriString: String?): String? {
    if (uriString.isNullOrBlank()) return null
    val uri = runCatching { Uri.parse(uriString) }.getOrNull() ?: return null
    // An exception from the document lookup becomes null, and so does a blank name.
    return runCatching { DocumentFile.fromSingleUri(context, uri)?.name }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
}
