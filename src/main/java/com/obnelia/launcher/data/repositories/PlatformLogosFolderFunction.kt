/*
 * Wraps the repository's logos-folder lookup as a suspend (String) -> DocumentFile? function
 * object.
 */
package com.obnelia.launcher.data.repositories

import androidx.documentfile.provider.DocumentFile

/**
 * Callback for obtaining the platform logos folder.
 */
private class PlatformLogosFolderFunction(
    private val repository: ScrapingRepository
) : suspend (String) -> DocumentFile? {
    /**
     * Null comes straight from the repository call.
     */
    override suspend fun invoke(platformName: String): DocumentFile? =
        repository.getOrCreatePlatformLogosFolder(platformName)
}
