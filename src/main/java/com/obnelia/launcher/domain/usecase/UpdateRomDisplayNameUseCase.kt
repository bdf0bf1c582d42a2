/*
 * Sets or clears a ROM's custom name on the IO dispatcher, skipping the write when nothing changes
 * and returning any exception as a failed Result.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repository.RomRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateRomDisplayNameUseCase @Inject constructor(
    private val romRepository: RomRepository
) {
    suspend operator fun invoke(
        romId: String,
        platformId: String,
        desiredName: String?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Whitespace-only or empty input becomes null, so "  " clears the custom name.
            val normalized = desiredName?.trim().takeUnless { it.isNullOrEmpty() }
            val existing = romRepository.getRomById(romId, platformId)
            // Compares with the custom name if set, else the display name; a missing ROM with null
            // input counts as unchanged.
            val unchanged = normalized == (existing?.customName ?: existing?.displayName)
            if (unchanged) {
                return@withContext Result.success(Unit)
            }
            romRepository.updateCustomName(romId, platformId, normalized)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
