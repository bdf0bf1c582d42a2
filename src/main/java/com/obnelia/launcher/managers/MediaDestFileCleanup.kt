/*
 * Bundles a deleteExistingMedia call and its arguments into a no-argument function that can be
 * passed on and run later.
 */
package com.obnelia.launcher.managers

import androidx.documentfile.provider.DocumentFile

internal class MediaDestFileCleanup(
    val manager: PlatformImageManager,
    val folder: DocumentFile,
    val platformName: String,
    val existingUri: String?,
    val mediaType: String
) : () -> Unit {
    override fun invoke() {
        manager.deleteExistingMedia(folder, platformName, existingUri, mediaType)
    }
}
