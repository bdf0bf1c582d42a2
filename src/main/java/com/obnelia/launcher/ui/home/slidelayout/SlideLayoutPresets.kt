/*
 * Builds the default slide layouts for the primary card and the wall from the foreground and
 * preview settings. Both presets are one centred zone covering the full 0–1 area. That zone holds
 * an optional foreground row followed by a preview row spaced Loose. The private row helpers
 * return null for the hidden foreground option, and listOfNotNull then drops that row so the zone
 * holds only the preview.
 */
package com.obnelia.launcher.ui.home.slidelayout

import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.WallPlatformForeground
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode

object SlideLayoutPresets {
    /**
     * The preview variant is always Auto here; only the foreground setting changes the result.
     */
    fun classic(foreground: PlatformCardForeground): SlideLayout =
        SlideLayout(
            zones = listOf(
                SlideZone(
                    left = 0f,
                    top = 0f,
                    width = 1f,
                    height = 1f,
                    align = SlideAnchor.Center,
                    rows = listOfNotNull(
                        foregroundRow(foreground),
                        SlideRow(
                            spacingBefore = SlideGap.Loose,
                            items = listOf(
                                SlideWidgetInstance(type = SlideWidgetType.PreviewArea, variant = SlideWidgetVariant.Auto),
                            ),
                        ),
                    ),
                ),
            ),
        )

    fun wall(
        foreground: WallPlatformForeground,
        previewMode: WallPlatformPreviewMode,
    ): SlideLayout =
        SlideLayout(
            zones = listOf(
                SlideZone(
                    left = 0f,
                    top = 0f,
                    width = 1f,
                    height = 1f,
                    align = SlideAnchor.Center,
                    rows = listOfNotNull(
                        wallForegroundRow(foreground),
                        SlideRow(
                            spacingBefore = SlideGap.Loose,
                            items = listOf(
                                SlideWidgetInstance(
                                    type = SlideWidgetType.PreviewArea,
                                    variant = if (previewMode == WallPlatformPreviewMode.LastPlayed) {
                                        SlideWidgetVariant.LastPlayed
                                    } else {
                                        SlideWidgetVariant.Fan
                                    },
                                ),
                            ),
                        ),
                    ),
                ),
            ),
        )

    /**
     * Maps the card foreground setting to a top row with no spacing before it; Logo and Icon pair
     * the image with a Title in the Fallback variant, while Title alone uses Auto.
     */
    private fun foregroundRow(foreground: PlatformCardForeground): SlideRow? = when (foreground) {
        PlatformCardForeground.Logo -> SlideRow(
            spacingBefore = SlideGap.None,
            items = listOf(
                SlideWidgetInstance(type = SlideWidgetType.Logo),
                SlideWidgetInstance(type = SlideWidgetType.Title, variant = SlideWidgetVariant.Fallback),
            ),
        )
        // Unlike the wall helper, the icon here uses the IconOrLogo variant.
        PlatformCardForeground.Icon -> SlideRow(
            spacingBefore = SlideGap.None,
            items = listOf(
                SlideWidgetInstance(type = SlideWidgetType.Icon, variant = SlideWidgetVariant.IconOrLogo),
                SlideWidgetInstance(type = SlideWidgetType.Title, variant = SlideWidgetVariant.Fallback),
            ),
        )
        PlatformCardForeground.Title -> SlideRow(
            spacingBefore = SlideGap.None,
            items = listOf(SlideWidgetInstance(type = SlideWidgetType.Title, variant = SlideWidgetVariant.Auto)),
        )
        // Null makes listOfNotNull in classic omit the row, so Hide yields a zone with just the
        // preview row.
        PlatformCardForeground.Hide -> null
    }

    /**
     * Same row shapes as foregroundRow, but keyed on the wall's own foreground setting.
     */
    private fun wallForegroundRow(foreground: WallPlatformForeground): SlideRow? = when (foreground) {
        WallPlatformForeground.Logo -> SlideRow(
            spacingBefore = SlideGap.None,
            items = listOf(
                SlideWidgetInstance(type = SlideWidgetType.Logo),
                SlideWidgetInstance(type = SlideWidgetType.Title, variant = SlideWidgetVariant.Fallback),
            ),
        )
        // Icon uses Auto here rather than IconOrLogo as in the card helper.
        WallPlatformForeground.Icon -> SlideRow(
            spacingBefore = SlideGap.None,
            items = listOf(
                SlideWidgetInstance(type = SlideWidgetType.Icon, variant = SlideWidgetVariant.Auto),
                SlideWidgetInstance(type = SlideWidgetType.Title, variant = SlideWidgetVariant.Fallback),
            ),
        )
        WallPlatformForeground.Title -> SlideRow(
            spacingBefore = SlideGap.None,
            items = listOf(SlideWidgetInstance(type = SlideWidgetType.Title, variant = SlideWidgetVariant.Auto)),
        )
        // None is dropped by listOfNotNull in wall, leaving only the preview row.
        WallPlatformForeground.None -> null
    }
}
