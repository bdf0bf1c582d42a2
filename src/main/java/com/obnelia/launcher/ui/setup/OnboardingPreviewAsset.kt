/*
 * A sealed set of onboarding preview kinds, so a `when` over them can be exhaustive: a resource
 * id, a browsing-style flag or a vector icon.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.ui.graphics.vector.ImageVector

sealed interface OnboardingPreviewAsset {
    data class PackagedScreenshot(
        val resourceId: Int,
    ) : OnboardingPreviewAsset

    data class ProvisionalBrowsingStyle(
        val showPlatforms: Boolean,
    ) : OnboardingPreviewAsset

    data class ProvisionalIllustration(
        val icon: ImageVector,
    ) : OnboardingPreviewAsset
}
