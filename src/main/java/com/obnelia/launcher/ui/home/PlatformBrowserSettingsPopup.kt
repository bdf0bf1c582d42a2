/*
 * Builds the quick options popup for the platform browser, showing either a slides set of cards or
 * a grid set of cards depending on the current view mode. The main composable packs the incoming
 * settings and callbacks into two option bundles, one per mode, and then hands only the active
 * mode's card list to QuickOptionsPopup. Each card-building helper turns a bundle into
 * QuickOptionsCard rows made of switches, segmented pickers, steppers or actions. The slides
 * callbacks share one armed/disarmed remove-confirmation state: every slides change except the
 * remove row itself clears it first. Grid callbacks are passed straight through and never touch
 * that state.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.BrandingWatermark
import androidx.compose.material.icons.filled.Animation
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.CropLandscape
import androidx.compose.material.icons.filled.CropPortrait
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Title
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VideogameAsset
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionAccent
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionControl
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowLayout
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionSegment
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopup
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopupSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsSection
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutOverrideStatus
import com.obnelia.launcher.ui.home.slidelayout.rememberOverrideStatus
import com.obnelia.launcher.ui.home.slidelayout.slideLayoutEditorMayOpen
import com.obnelia.launcher.ui.home.slidelayout.SlidePreviewAreaMode
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface

/**
 * Quick options popup for the platform browser's current view mode
 * (slides or grid).
 */
@Composable
fun PlatformBrowserSettingsPopup(
    currentViewMode: PlatformBrowserViewMode,
    gridConfig: PlatformBrowserGridConfig,
    // Whether grid cards draw their platform background.
    showPlatformCardBackground: Boolean,
    foreground: PlatformCardForeground,
    slidesForeground: PlatformCardForeground,
    showPlatformGameCount: Boolean,
    showPlatformRandomButton: Boolean,
    showPlatformGamePreview: Boolean,
    showPlatformLastPlayed: Boolean,
    showPlatformBackground: Boolean,
    onPlatformCardShowBackgroundChanged: (Boolean) -> Unit,
    onPlatformCardForegroundChanged: (PlatformCardForeground) -> Unit,
    onPlatformSlidesForegroundChanged: (PlatformCardForeground) -> Unit,
    onShowPlatformGameCountChanged: (Boolean) -> Unit,
    onShowPlatformRandomButtonChanged: (Boolean) -> Unit,
    onShowPlatformGamePreviewChanged: (Boolean) -> Unit,
    onShowPlatformLastPlayedChanged: (Boolean) -> Unit,
    onShowPlatformBackgroundChanged: (Boolean) -> Unit,
    onGridColumnsChanged: (Int) -> Unit,
    onGridCardShapeChanged: (PlatformGridCardShape) -> Unit,
    onGridOrientationChanged: (PlatformGridOrientation) -> Unit,
    onGridAnimateActiveCardChanged: (Boolean) -> Unit,
    onGridAnimateAllBackgroundsChanged: (Boolean) -> Unit,
    onGridShowCardOutlineChanged: (Boolean) -> Unit,
    buttons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    onEditLayout: () -> Unit,
    onRemoveLayoutFile: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Two-tap confirmation for removing a rejected slide layout; any other
    // slides option change disarms it again.
    val removeRejectedSlideLayoutPress = rememberSlideLayoutRemoveRowArm()
    // Taking the method reference inside remember keyed on the arm object keeps one stable lambda
    // identity across recompositions, so the rememberDisarming wrappers below keyed on it are not
    // rebuilt every frame.
    val disarmRemove = remember(removeRejectedSlideLayoutPress) { removeRejectedSlideLayoutPress::disarm }

    // The remove row routes through press rather than calling onRemoveLayoutFile directly. The arm
    // object, not this screen, decides whether this tap only arms the row or actually removes the
    // file.
    val onRemoveRejectedLayout: () -> Unit = remember(removeRejectedSlideLayoutPress, onRemoveLayoutFile) {
        { removeRejectedSlideLayoutPress.press(onRemoveLayoutFile) }
    }

    // Splits the single three-way preview choice back into the two stored booleans. Preview gives
    // (true, false), LastPlayed gives (false, true) and None gives (false, false), so the two
    // flags are never set to true together from this picker. Both callbacks always run, preview
    // first.
    val onSlidesPreviewAreaModeChanged = remember(onShowPlatformGamePreviewChanged, onShowPlatformLastPlayedChanged) {
        { mode: SlidePreviewAreaMode ->
            onShowPlatformGamePreviewChanged(mode == SlidePreviewAreaMode.Preview)
            // The second flag is written even when it did not change. This clears a previously
            // chosen mode when switching to the other one, for example LastPlayed to Preview.
            onShowPlatformLastPlayedChanged(mode == SlidePreviewAreaMode.LastPlayed)
        }
    }

    // Only the slides bundle wraps its callbacks with rememberDisarming. Changing any slides
    // option therefore cancels a half-confirmed removal. The remove callback itself is left
    // unwrapped, because wrapping it would disarm right before each press and the second tap could
    // never confirm.
    val slidesOptions = PlatformSlidesQuickOptions(
        overrideStatus = SlideSurface.Primary.rememberOverrideStatus(),
        removeLayoutArmed = removeRejectedSlideLayoutPress.armed,
        foreground = slidesForeground,
        previewMode = SlidePreviewAreaMode.of(
            preview = showPlatformGamePreview,
            lastPlayed = showPlatformLastPlayed,
        ),
        showGameCount = showPlatformGameCount,
        showRandomButton = showPlatformRandomButton,
        showBackground = showPlatformBackground,
        onForegroundChanged = rememberDisarming(
            disarmRemove,
            onPlatformSlidesForegroundChanged,
        ),
        onPreviewModeChanged = rememberDisarming(
            disarmRemove,
            onSlidesPreviewAreaModeChanged,
        ),
        onShowGameCountChanged = rememberDisarming(
            disarmRemove,
            onShowPlatformGameCountChanged,
        ),
        onShowRandomButtonChanged = rememberDisarming(
            disarmRemove,
            onShowPlatformRandomButtonChanged,
        ),
        onShowBackgroundChanged = rememberDisarming(
            disarmRemove,
            onShowPlatformBackgroundChanged,
        ),
        onEditLayout = remember(disarmRemove, onEditLayout) {
            {
                // Disarming before the editor opens stops a pending confirm from surviving into
                // the editor and being completed later by a stray tap.
                disarmRemove()
                onEditLayout()
            }
        },
        onRemoveLayoutFile = onRemoveRejectedLayout,
    )

    // Grid callbacks go through unchanged because no grid row interacts with the slide layout
    // remove confirmation. The game count and random button flags are the same values given to the
    // slides bundle, so toggling them in either mode changes both.
    val gridOptions = PlatformGridQuickOptions(
        config = gridConfig,
        showBackground = showPlatformCardBackground,
        foreground = foreground,
        showGameCount = showPlatformGameCount,
        showRandomButton = showPlatformRandomButton,
        onShowGameCountChanged = onShowPlatformGameCountChanged,
        onShowRandomButtonChanged = onShowPlatformRandomButtonChanged,
        onColumnsChanged = onGridColumnsChanged,
        onCardShapeChanged = onGridCardShapeChanged,
        onOrientationChanged = onGridOrientationChanged,
        onForegroundChanged = onPlatformCardForegroundChanged,
        onShowBackgroundChanged = onPlatformCardShowBackgroundChanged,
        onShowCardOutlineChanged = onGridShowCardOutlineChanged,
        onAnimateActiveCardChanged = onGridAnimateActiveCardChanged,
        onAnimateAllBackgroundsChanged = onGridAnimateAllBackgroundsChanged,
    )

    // Both vals are assigned in each branch of the when below. A new PlatformBrowserViewMode value
    // therefore needs its own branch here to supply cards and a title.
    val cards: List<QuickOptionsCard>
    val titleResId: Int
    // Both bundles are built on every recomposition whatever the mode, but only the matching one
    // is turned into cards. The non-active bundle's remembered lambdas still keep their slots
    // stable across mode switches.
    when (currentViewMode) {
        PlatformBrowserViewMode.Slides -> {
            cards = platformSlidesQuickOptionsCards(slidesOptions)
            titleResId = R.string.platform_browser_slides_settings_title
        }
        PlatformBrowserViewMode.Grid -> {
            cards = platformGridQuickOptionsCards(gridOptions)
            titleResId = R.string.platform_browser_grid_settings_title
        }
    }

    // The title text comes from the mode-specific resource chosen above. The icon comes from the
    // view mode itself, and the tab navigation buttons default to L2R2 unless the caller overrides
    // them.
    QuickOptionsPopup(
        spec = QuickOptionsPopupSpec(
            title = stringResource(titleResId),
            titleIcon = currentViewMode.icon(),
            tabNav = buttons,
            onDismiss = onDismiss,
        ),
        cards = cards,
    )
}

/** Wraps [onChange] so that every change also runs [disarm] first. */
@Composable
private fun <T> rememberDisarming(
    disarm: () -> Unit,
    onChange: (T) -> Unit,
): (T) -> Unit = remember(disarm, onChange) {
    { value: T ->
        disarm()
        // disarm runs before onChange, so any state the change triggers is observed with the
        // confirmation already cleared.
        onChange(value)
    }
}

/**
 * listOfNotNull is needed because the content card returns null while a custom layout is active.
 * In that case the slides popup shows three cards (layout, action bar, appearance) instead of
 * four. The appearance card carries only the slides background switch.
 */
@Composable
private fun platformSlidesQuickOptionsCards(
    options: PlatformSlidesQuickOptions,
): List<QuickOptionsCard> = listOfNotNull(
    platformSlidesLayoutCard(options),
    platformSlidesContentCard(options),
    platformSlidesActionBarCard(options),
    QuickOptionsCard(
        section = QuickOptionsSection.Appearance,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.platform_browser_show_background),
                icon = Icons.Filled.Wallpaper,
                control = QuickOptionControl.Switch(
                    checked = options.showBackground,
                    onCheckedChange = options.onShowBackgroundChanged,
                ),
            ),
        ),
    ),
)

/**
 * All three grid cards are non-null, so a plain listOf is enough. The action bar card is the same
 * builder the slides list uses, fed from the grid bundle.
 */
@Composable
private fun platformGridQuickOptionsCards(
    options: PlatformGridQuickOptions,
): List<QuickOptionsCard> = listOf(
    platformGridLayoutCard(options),
    platformGridAppearanceMotionCard(options),
    platformActionBarCard(
        showGameCount = options.showGameCount,
        showRandomButton = options.showRandomButton,
        onShowGameCountChanged = options.onShowGameCountChanged,
        onShowRandomButtonChanged = options.onShowRandomButtonChanged,
    ),
)

/**
 * The layout card has one row when the editor may open, and two rows when it may not.
 */
@Composable
private fun platformSlidesLayoutCard(options: PlatformSlidesQuickOptions): QuickOptionsCard {
    // This one flag drives three things. It enables the edit action row, shows the rejected-layout
    // hint only when the editor is unavailable, and adds the remove row only then.
    val editorAvailable = slideLayoutEditorMayOpen(options.overrideStatus)
    // takeUnless yields null when editorAvailable is true, and listOfNotNull drops it. A usable
    // layout therefore never offers the remove action.
    return QuickOptionsCard(
        section = QuickOptionsSection.Layout,
        rows = listOfNotNull(
            QuickOptionRowSpec(
                label = stringResource(R.string.slide_layout_editor_layout_row),
                icon = Icons.Filled.Tune,
                control = QuickOptionControl.Action(
                    valueText = stringResource(options.overrideStatus.labelRes()),
                    onInvoke = options.onEditLayout,
                ),
                enabled = editorAvailable,
                hint = stringResource(R.string.slide_layout_editor_layout_row_rejected_hint)
                    .takeUnless { editorAvailable },
            ),
            slidesRemoveLayoutRow(options).takeUnless { editorAvailable },
        ),
    )
}

/**
 * Maps each override status to its display label. None is matched as a single value, while
 * Rejected and Active are type checks, so any instance of those subtypes maps the same way. The
 * when is exhaustive, so a new status subtype must be added here.
 */
fun SlideLayoutOverrideStatus.labelRes(): Int = when (this) {
    SlideLayoutOverrideStatus.None -> R.string.slide_layout_state_default
    is SlideLayoutOverrideStatus.Rejected -> R.string.slide_layout_state_unreadable
    is SlideLayoutOverrideStatus.Active -> R.string.slide_layout_state_custom
}

/**
 * The same row changes its label once armed, so the first tap only swaps the text to the confirm
 * wording. The action always calls the bundle's remove callback; whether a tap removes the file is
 * decided by the arm state in the caller.
 */
@Composable
private fun slidesRemoveLayoutRow(options: PlatformSlidesQuickOptions): QuickOptionRowSpec =
    QuickOptionRowSpec(
        label = stringResource(
            if (options.removeLayoutArmed) {
                // Shown after the first tap, while the arm is set.
                R.string.slide_layout_editor_remove_rejected_layout_confirm
            } else {
                R.string.slide_layout_editor_remove_rejected_layout
            },
        ),
        icon = Icons.Filled.RestartAlt,
        accent = QuickOptionAccent.Secondary,
        control = QuickOptionControl.Action(onInvoke = options.onRemoveLayoutFile),
    )

/**
 * While a custom layout is active the identity and preview pickers are omitted entirely. Returning
 * null lets the caller's listOfNotNull drop the card.
 */
@Composable
private fun platformSlidesContentCard(options: PlatformSlidesQuickOptions): QuickOptionsCard? = if (
    options.overrideStatus is SlideLayoutOverrideStatus.Active
) {
    // Only the Active status suppresses the card; None and Rejected both keep it.
    null
} else {
    QuickOptionsCard(
        section = QuickOptionsSection.Content,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_platform_identity),
                icon = Icons.Filled.Title,
                layout = QuickOptionRowLayout.TwoLine,
                control = QuickOptionControl.SegmentedText(
                    options = PlatformCardForeground.entries.map { identitySegment(it) },
                    selected = options.foreground,
                    onSelected = options.onForegroundChanged,
                ),
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.wall_view_preview_mode_title),
                icon = Icons.Filled.Image,
                accent = QuickOptionAccent.Secondary,
                layout = QuickOptionRowLayout.TwoLine,
                control = QuickOptionControl.SegmentedText(
                    options = platformPreviewModeSegments(),
                    selected = options.previewMode,
                    onSelected = options.onPreviewModeChanged,
                ),
            ),
        ),
    )
}

/**
 * Thin adapter so the slides list can build the shared action bar card from its own bundle.
 */
@Composable
private fun platformSlidesActionBarCard(options: PlatformSlidesQuickOptions): QuickOptionsCard =
    platformActionBarCard(
        showGameCount = options.showGameCount,
        showRandomButton = options.showRandomButton,
        onShowGameCountChanged = options.onShowGameCountChanged,
        onShowRandomButtonChanged = options.onShowRandomButtonChanged,
    )

/**
 * Shared by both modes. Both rows are plain switches that report the new checked value straight to
 * the given callbacks, with no conversion.
 */
@Composable
private fun platformActionBarCard(
    showGameCount: Boolean,
    showRandomButton: Boolean,
    onShowGameCountChanged: (Boolean) -> Unit,
    onShowRandomButtonChanged: (Boolean) -> Unit,
): QuickOptionsCard = QuickOptionsCard(
    section = QuickOptionsSection.ActionBar,
    rows = listOf(
        QuickOptionRowSpec(
            label = stringResource(R.string.platform_browser_show_game_count),
            icon = Icons.Filled.Numbers,
            control = QuickOptionControl.Switch(
                checked = showGameCount,
                onCheckedChange = onShowGameCountChanged,
            ),
        ),
        QuickOptionRowSpec(
            label = stringResource(R.string.platform_browser_show_random_button),
            icon = Icons.Filled.Casino,
            accent = QuickOptionAccent.Secondary,
            control = QuickOptionControl.Switch(
                checked = showRandomButton,
                onCheckedChange = onShowRandomButtonChanged,
            ),
        ),
    ),
)

/**
 * Orientation uses icon-only segments while card shape uses text segments with icons. The selected
 * values are read from the grid config, and each change goes out through its own callback. The
 * count row is built separately because its range depends on both of these choices.
 */
@Composable
private fun platformGridLayoutCard(options: PlatformGridQuickOptions): QuickOptionsCard =
    QuickOptionsCard(
        section = QuickOptionsSection.Layout,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_browse_direction),
                icon = Icons.Filled.SwapVert,
                control = QuickOptionControl.SegmentedIcons(
                    options = listOf(
                        QuickOptionSegment(
                            value = PlatformGridOrientation.Vertical,
                            icon = Icons.Filled.ArrowDownward,
                            label = stringResource(
                                R.string.settings_platform_grid_orientation_vertical,
                            ),
                        ),
                        QuickOptionSegment(
                            value = PlatformGridOrientation.Horizontal,
                            icon = Icons.AutoMirrored.Filled.ArrowForward,
                            label = stringResource(
                                R.string.settings_platform_grid_orientation_horizontal,
                            ),
                        ),
                    ),
                    selected = options.config.gridOrientation,
                    onSelected = options.onOrientationChanged,
                ),
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.settings_platform_grid_card_shape),
                icon = Icons.Filled.CropSquare,
                accent = QuickOptionAccent.Secondary,
                layout = QuickOptionRowLayout.TwoLine,
                control = QuickOptionControl.SegmentedText(
                    options = listOf(
                        QuickOptionSegment(
                            value = PlatformGridCardShape.Landscape,
                            icon = Icons.Filled.CropLandscape,
                            label = stringResource(
                                R.string.settings_platform_grid_card_shape_landscape,
                            ),
                        ),
                        QuickOptionSegment(
                            value = PlatformGridCardShape.Square,
                            icon = Icons.Filled.CropSquare,
                            label = stringResource(
                                R.string.settings_platform_grid_card_shape_square,
                            ),
                        ),
                        QuickOptionSegment(
                            value = PlatformGridCardShape.Vertical,
                            icon = Icons.Filled.CropPortrait,
                            label = stringResource(
                                R.string.settings_platform_grid_card_shape_vertical,
                            ),
                        ),
                    ),
                    selected = options.config.cardShape,
                    onSelected = options.onCardShapeChanged,
                ),
            ),
            platformGridCountRow(options),
        ),
    )

/**
 * The stepper's bounds are not fixed; they are recomputed from the current card shape and
 * orientation on each recomposition.
 */
@Composable
private fun platformGridCountRow(options: PlatformGridQuickOptions): QuickOptionRowSpec {
    // The range depends on shape and orientation, so changing either picker can move the bounds
    // under an already stored count.
    val range = HomeLayoutDefaults.platformGridCountRange(
        options.config.cardShape,
        options.config.gridOrientation,
    )
    // Clamping only affects what is displayed; the stored value is not rewritten. For example, if
    // the range were 2..6 and the config held 8, the stepper would show 6 until the user steps.
    // coerceIn throws on an empty range, so the defaults must always return a non-empty one.
    val count = options.config.columnsPerRow.coerceIn(range)
    // In horizontal orientation the same stored value is labelled as rows rather than columns. It
    // is still written through onColumnsChanged in both cases.
    return QuickOptionRowSpec(
        label = stringResource(
            if (options.config.gridOrientation == PlatformGridOrientation.Horizontal) {
                R.string.settings_platform_grid_rows
            } else {
                R.string.settings_platform_grid_columns
            },
        ),
        icon = Icons.Filled.GridView,
        accent = QuickOptionAccent.Tertiary,
        control = QuickOptionControl.Stepper(
            value = count,
            range = range,
            valueText = count.toString(),
            onValueChange = options.onColumnsChanged,
        ),
    )
}

/**
 * The first two rows guard each other so a grid card can't hide both its foreground and its
 * background. With the background off, Hide is removed from the identity picker, leaving Title,
 * Logo and Icon. With the foreground set to Hide, the background switch is disabled so it can't be
 * turned off. The hint is always passed; the row spec decides when to show it.
 */
@Composable
private fun platformGridAppearanceMotionCard(options: PlatformGridQuickOptions): QuickOptionsCard =
    QuickOptionsCard(
        section = QuickOptionsSection.AppearanceMotion,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_platform_identity),
                icon = Icons.Filled.Title,
                layout = QuickOptionRowLayout.TwoLine,
                control = QuickOptionControl.SegmentedText(
                    options = PlatformCardForeground.entries
                        .filterNot { it == PlatformCardForeground.Hide && !options.showBackground }
                        .map { identitySegment(it) },
                    selected = options.foreground,
                    onSelected = options.onForegroundChanged,
                ),
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.platform_card_background_label),
                icon = Icons.Filled.Wallpaper,
                enabled = options.foreground != PlatformCardForeground.Hide,
                hint = stringResource(R.string.platform_background_hide_disabled_hint),
                control = QuickOptionControl.Switch(
                    checked = options.showBackground,
                    onCheckedChange = options.onShowBackgroundChanged,
                ),
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.platform_browser_grid_quick_outline),
                icon = Icons.Filled.CropSquare,
                accent = QuickOptionAccent.Secondary,
                control = QuickOptionControl.Switch(
                    checked = options.config.showCardOutline,
                    onCheckedChange = options.onShowCardOutlineChanged,
                ),
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.platform_browser_grid_quick_active_motion),
                icon = Icons.Filled.Animation,
                accent = QuickOptionAccent.Tertiary,
                control = QuickOptionControl.Switch(
                    checked = options.config.animateActiveCard,
                    onCheckedChange = options.onAnimateActiveCardChanged,
                ),
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.platform_browser_grid_quick_all_backgrounds),
                icon = Icons.Filled.Layers,
                accent = QuickOptionAccent.Tertiary,
                control = QuickOptionControl.Switch(
                    checked = options.config.animateAllBackgrounds,
                    onCheckedChange = options.onAnimateAllBackgroundsChanged,
                ),
            ),
        ),
    )

/**
 * Used by both the slides and grid identity pickers, so their icons and labels for each foreground
 * value stay identical.
 */
@Composable
private fun identitySegment(
    foreground: PlatformCardForeground,
): QuickOptionSegment<PlatformCardForeground> = QuickOptionSegment(
    value = foreground,
    icon = foreground.identityIcon(),
    label = platformCardForegroundLabel(foreground),
)

/**
 * Exhaustive over PlatformCardForeground, so a new entry needs an icon here and a label below. The
 * Title icon is shared with the identity row's own icon.
 */
private fun PlatformCardForeground.identityIcon(): ImageVector = when (this) {
    PlatformCardForeground.Title -> Icons.Filled.Title
    PlatformCardForeground.Logo -> Icons.AutoMirrored.Filled.BrandingWatermark
    PlatformCardForeground.Icon -> Icons.Filled.VideogameAsset
    PlatformCardForeground.Hide -> Icons.Filled.VisibilityOff
}

/**
 * Resolved through stringResource, which is why this helper and its callers must run in
 * composition.
 */
@Composable
private fun platformCardForegroundLabel(foreground: PlatformCardForeground): String =
    stringResource(
        when (foreground) {
            PlatformCardForeground.Title -> R.string.platform_card_content_mode_title
            PlatformCardForeground.Logo -> R.string.platform_card_content_mode_logo
            PlatformCardForeground.Icon -> R.string.platform_card_content_mode_icon
            PlatformCardForeground.Hide -> R.string.platform_card_foreground_hide
        },
    )

/**
 * The three segments cover every SlidePreviewAreaMode used by the callback at the top. The values,
 * icons and labels are passed positionally in the value, icon, label order used by name elsewhere
 * in this file.
 */
@Composable
private fun platformPreviewModeSegments(): List<QuickOptionSegment<SlidePreviewAreaMode>> = listOf(
    QuickOptionSegment(
        SlidePreviewAreaMode.Preview,
        Icons.Filled.Image,
        stringResource(R.string.wall_view_preview_mode_preview),
    ),
    QuickOptionSegment(
        SlidePreviewAreaMode.LastPlayed,
        Icons.Filled.History,
        stringResource(R.string.wall_view_preview_mode_last_played),
    ),
    QuickOptionSegment(
        SlidePreviewAreaMode.None,
        Icons.Filled.VisibilityOff,
        stringResource(R.string.wall_view_preview_mode_none),
    ),
)
