/*
 * Wraps the theme hub ViewModel as a suspend function that looks up one component's manual asset
 * for a platform id.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Resolves a platform's manual asset for one component. */
class PlatformManualAssetResolver(
    private val viewModel: ThemeHubViewModel,
) : suspend (String, ThemeComponentType) -> String? {
    /**
     * The platform id comes first, then the component, and a null result passes through unchanged.
     */
    override suspend fun invoke(platformId: String, component: ThemeComponentType): String? =
        viewModel.resolvePlatformManualAsset(platformId, component)
}
