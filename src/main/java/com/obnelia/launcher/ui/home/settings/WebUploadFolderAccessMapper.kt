package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.webupload.RomFolderWritability
import java.net.URLDecoder

/**
 * Platforms without ROM folders and system collections are dropped. The rest keep platform order,
 * and each expands to one entry per folder.
 */
fun buildWebUploadFolderAccess(
    details: List<PlatformWithDetails>,
    grants: List<RomFolderWritability.Grant>,
): List<WebUploadFolderAccess> =
    details
        .filter { it.romFolders.isNotEmpty() && it.platform.id !in SystemCollections.ALL_IDS }
        .sortedBy { it.platform.order }
        .flatMap { platform ->
            platform.romFolders.map { folder ->
                WebUploadFolderAccess(
                    platformName = platform.platform.displayName,
                    folderPath = folder.folderPath,
                    folderLabel = humanizeTreeUri(folder.folderPath),
                    writable = RomFolderWritability.isWritable(folder.folderPath, grants),
                )
            }
        }

/**
 * Heuristic label for SAF tree URIs: the URL-decoded part after "/tree/",
 * the raw part if decoding fails, or the URI itself when it has no such part.
 */
internal fun humanizeTreeUri(treeUri: String): String {
    val segment = treeUri.substringAfter("/tree/", "")
    // Covers both no "/tree/" and nothing after it, so the label is never blank for a non-blank
    // URI.
    if (segment.isEmpty()) return treeUri
    // Malformed percent escapes make decode throw, so the raw segment is kept. '+' decodes to a
    // space.
    return runCatching { URLDecoder.decode(segment, Charsets.UTF_8.name()) }
        .getOrDefault(segment)
}
