package com.obnelia.launcher.data.repositories

import androidx.documentfile.provider.DocumentFile

/**
 * Suspend function adapter that resolves the per-platform videos folder through
 * [ScrapingRepository.getOrCreatePlatformVideosFolder].
 */
internal class VideosFolderResolver(
    private val receiver: ScrapingRepository,
) : suspend (String) -> DocumentFile?
{
    /**
     * Forwards the platform unchanged and returns whatever the repository returns, including null
     * when no folder is available.
     */
    override suspend fun invoke(platform: String): DocumentFile? =
        receiver.getOrCreatePlatformVideosFolder(platform)
}
