/*
 * Chooses the display a ROM should launch on, or signals that the user must be asked. With no
 * second screen connected or dual screen turned off, the current display is kept. Otherwise the
 * ROM's own preference wins over the platform's, and having neither yields NeedsPrompt.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.managers.DualScreenManager
import javax.inject.Inject

class ResolveDisplayPreferenceUseCase @Inject constructor(
    private val romRepository: RomRepository,
    private val platformRepository: PlatformRepository,
    private val dualScreenManager: DualScreenManager
) {
    
    sealed class ResolveResult {
        data class Resolved(val displayId: Int) : ResolveResult()
        data class NeedsPrompt(val currentDisplayId: Int) : ResolveResult()
    }
    
    suspend operator fun invoke(
        romId: String,
        platformId: String,
        currentDisplayId: Int
    ): ResolveResult {
        // Both flags are read once as current values, not observed.
        if (!dualScreenManager.isSecondScreenConnected.value || !dualScreenManager.isDualScreenEnabled.value) {
            return ResolveResult.Resolved(currentDisplayId)
        }
        
        val rom = romRepository.getDisplayPreference(romId, platformId)
        // The platform preference is only consulted when the ROM has none of its own
        val resolved = rom ?: platformRepository.getDisplayPreference(platformId)
        
        return if (resolved != null) {
            // A preference the manager cannot map to a display falls back to the current display
            // instead of prompting.
            val resolvedDisplayId = dualScreenManager.resolveDisplayId(resolved)
                ?: currentDisplayId
            ResolveResult.Resolved(resolvedDisplayId)
        } else {
            ResolveResult.NeedsPrompt(currentDisplayId)
        }
    }
}
