package com.obnelia.launcher.domain.theme

import com.obnelia.launcher.data.entities.Platform

/**
 * Applies the background, logo and icon uris of [appearance] to the platform's
 * per-role asset fields.
 *
 * No-op when [appearance] is null: the platform is returned unchanged.
 */
fun Platform.withDisplayAppearance(appearance: EffectivePlatformAppearance?): Platform =
    if (appearance == null) this else copy(
        backgroundImageUri = appearance.background.uri,
        logoUri = appearance.logo.uri,
        iconUri = appearance.icon.uri,
    )
