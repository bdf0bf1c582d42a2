/*
 * Maps each slide element kind to the widget type and variant that draws it and to its sizing
 * mode, and derives its layout limits: box height range in grid rows, alignment axis and allowed
 * styles.
 */
package com.obnelia.launcher.ui.home.slidelayout

enum class SlideElementKind(
    val type: SlideWidgetType,
    val variant: SlideWidgetVariant,
    val sizing: SlideElementSizing
) {
    Logo(SlideWidgetType.Logo, SlideWidgetVariant.Auto, SlideElementSizing.Boxed),
    Icon(SlideWidgetType.Icon, SlideWidgetVariant.Auto, SlideElementSizing.Boxed),
    Name(SlideWidgetType.Title, SlideWidgetVariant.Auto, SlideElementSizing.Content),
    Covers(SlideWidgetType.PreviewArea, SlideWidgetVariant.Fan, SlideElementSizing.Boxed),
    LastPlayed(SlideWidgetType.PreviewArea, SlideWidgetVariant.LastPlayed, SlideElementSizing.Boxed),
    GameLogo(SlideWidgetType.GameLogo, SlideWidgetVariant.Auto, SlideElementSizing.Boxed),
    GameTitle(SlideWidgetType.GameTitle, SlideWidgetVariant.Auto, SlideElementSizing.Boxed),
    Achievements(SlideWidgetType.Achievements, SlideWidgetVariant.Auto, SlideElementSizing.Boxed),
    Details(SlideWidgetType.Details, SlideWidgetVariant.Auto, SlideElementSizing.Boxed);

    val isBoxed: Boolean get() = sizing == SlideElementSizing.Boxed

    // Smallest box height, in grid rows, per kind.
    val minBoxRows: Int
        get() = when (this) {
            LastPlayed -> 4
            // Covers needs eleven rows, the most of any kind.
            Covers -> 11
            Achievements, Details -> 6
            else -> 2
        }

    /**
     * LastPlayed ranges from 4 to 12 rows; other kinds may reach 24.
     */
    val maxBoxRows: Int
        get() = if (this == LastPlayed) 12 else 24

    /**
     * Name, LastPlayed, Achievements and Details get null, so isAlignable is false for them.
     */
    val alignAxis: SlideAlignAxis?
        get() = when (this) {
            Logo, Icon, GameLogo, GameTitle -> SlideAlignAxis.Horizontal
            Covers -> SlideAlignAxis.Vertical
            else -> null
        }
    val isAlignable: Boolean get() = alignAxis != null

    /**
     * Only LastPlayed offers a choice; every other kind has only Default.
     */
    val styles: List<SlideElementStyle> get() = when (this) {
        LastPlayed -> listOf(SlideElementStyle.Plain, SlideElementStyle.Cover, SlideElementStyle.Transparent)
        else -> listOf(SlideElementStyle.Default)
    }
}
