/*
 * Turns slide layout enums into the string resource ids that label them, and works out which
 * element kind a widget instance renders. The label getters cover each enum value with an
 * exhaustive when, so adding a value without a label fails to compile. The element-kind mapping
 * follows the widget's type, and for the preview area it also looks at the variant.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.annotation.StringRes
import com.obnelia.launcher.R

@get:StringRes
val SlideElementKind.labelRes: Int
    get() = when (this) {
        // GameLogo and Logo share one label, so they look the same by name wherever these labels
        // are shown.
        SlideElementKind.GameLogo,
        SlideElementKind.Logo,
        -> R.string.slide_layout_editor_kind_logo
        SlideElementKind.Icon -> R.string.slide_layout_editor_kind_icon
        SlideElementKind.GameTitle -> R.string.wall_game_layout_title
        SlideElementKind.Achievements -> R.string.carousel_achievements
        SlideElementKind.Details -> R.string.wall_game_layout_details
        SlideElementKind.Name -> R.string.slide_layout_editor_kind_name
        SlideElementKind.Covers -> R.string.slide_layout_editor_kind_covers
        SlideElementKind.LastPlayed -> R.string.slide_layout_editor_kind_last_played
    }

val SlidePlaceholderReason.labelRes: Int
    get() = when (this) {
        SlidePlaceholderReason.NoLogo -> R.string.slide_layout_editor_placeholder_no_logo
        SlidePlaceholderReason.NoIcon -> R.string.slide_layout_editor_placeholder_no_icon
        SlidePlaceholderReason.NoGamesToPreview -> R.string.slide_layout_editor_placeholder_no_games_to_preview
        SlidePlaceholderReason.NothingPlayed -> R.string.slide_layout_editor_placeholder_nothing_played
        SlidePlaceholderReason.CollectionsHub -> R.string.slide_layout_editor_placeholder_collections_hub
    }

/** Which element kind a widget instance renders. */
val SlideWidgetInstance.elementKind: SlideElementKind
    get() = when (type) {
        SlideWidgetType.GameLogo -> SlideElementKind.GameLogo
        SlideWidgetType.GameTitle -> SlideElementKind.GameTitle
        SlideWidgetType.Achievements -> SlideElementKind.Achievements
        SlideWidgetType.Details -> SlideElementKind.Details
        SlideWidgetType.Logo -> SlideElementKind.Logo
        SlideWidgetType.Icon -> SlideElementKind.Icon
        // The Title widget type renders the Name kind, not GameTitle, which has its own widget
        // type.
        SlideWidgetType.Title -> SlideElementKind.Name
        // Only the LastPlayed variant gives LastPlayed. Every other variant value falls back to
        // Covers.
        SlideWidgetType.PreviewArea -> when (variant) {
            SlideWidgetVariant.LastPlayed -> SlideElementKind.LastPlayed
            else -> SlideElementKind.Covers
        }
    }
