package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repository.RomRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for updating the emulator (player) selection for a game (ROM).
 */
class UpdateGameEmulatorUseCase @Inject constructor(
    private val romRepository: RomRepository
) {
    /**
     * A null playerUniqueId is passed to the repository unchanged.
     */
    suspend operator fun invoke(
        romId: String,
        platformId: String,
        playerUniqueId: String? = null
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Any Exception from the repository is returned as Result.failure instead of being thrown,
        // so callers inspect the result.
        try {
            // Update the ROM with the selected emulator
            romRepository.updateGameEmulator(romId, platformId, playerUniqueId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
