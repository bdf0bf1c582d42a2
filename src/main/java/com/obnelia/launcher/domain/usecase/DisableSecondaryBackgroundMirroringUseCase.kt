/*
 * Turns off secondary-background mirroring, seeding the secondary from the primary's style first
 * if it was never initialized. A primary custom wallpaper with a URI set is copied into the
 * secondary slot and its path passed on; otherwise the path is null.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.managers.WallpaperSlot
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import javax.inject.Inject

/**
 * Disables mirroring mode and restores independence for the secondary wallpaper.
 */
class DisableSecondaryBackgroundMirroringUseCase @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val platformImageManager: PlatformImageManager
) {
    suspend operator fun invoke() {
        // Seeding happens only while uninitialized; later calls only clear the mirroring flag.
        if (!appSettingsRepository.isSecondaryBackgroundInitialized()) {
            val style = appSettingsRepository.backgroundStyle.value
            val customWallpaperPath = if (style == BackgroundStyle.CustomWallpaper) {
                appSettingsRepository.customWallpaperUri.value?.let {
                    platformImageManager.copyCustomWallpaper(
                        from = WallpaperSlot.Primary,
                        to = WallpaperSlot.Secondary
                    )
                }
            } else {
                null
            }

            appSettingsRepository.initializeSecondaryBackgroundFromPrimaryIfNeeded(style, customWallpaperPath)
        }

        // Cleared last, so the secondary already has its own settings when it stops following the
        // primary.
        appSettingsRepository.setSecondaryBackgroundUsesPrimary(false)
    }
}
