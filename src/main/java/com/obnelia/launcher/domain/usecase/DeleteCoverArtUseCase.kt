package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.ScrapingRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for deleting cover art from a ROM.
 */
class DeleteCoverArtUseCase @Inject constructor(
    private val scrapingRepository: ScrapingRepository
) {
    /**
     * Deletes cover art from a ROM.
     * @param romId The ID of the ROM
     * @param platformId The ID of the platform
     * @return Result with success or error
     */
    suspend operator fun invoke(romId: String, platformId: String): Result<Unit> {
        // Repository work runs on the IO dispatcher, so callers may invoke this from the main
        // thread. The repository's Result is returned unchanged.
        return withContext(Dispatchers.IO) {
            scrapingRepository.deleteCoverArt(romId, platformId)
        }
    }
}
