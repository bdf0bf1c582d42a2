package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.ResolvedOverlay

/** `android.resource://` URI of a built-in drawable. */
internal fun builtInOverlayResourceUri(packageName: String, resId: Int): String =
    "android.resource://$packageName/$resId"

/**
 * Built-in preset overlays keyed by preset id. Each preset supplies its own art, optional
 * mask and scale/offset transform.
 */
internal fun builtInPresetOverlays(packageName: String): Map<String, ResolvedOverlay> =
    OverlayPreset.ALL_PRESETS.associate { preset ->
        preset.id to ResolvedOverlay(
            imageUri = builtInOverlayResourceUri(packageName, preset.drawableRes),
            maskUri = preset.maskDrawableRes?.let { builtInOverlayResourceUri(packageName, it) },
            config = OverlayConfig(
                enabled = true,
                scaleX = preset.scaleX, scaleY = preset.scaleY,
                offsetX = preset.offsetX, offsetY = preset.offsetY,
            ),
            source = AppearanceSource.None,
        )
    }
