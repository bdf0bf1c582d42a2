/*
 * Builds the wall-view quick-options popup for either the platform browser or the game browser.
 * WallViewSettingsPopup reads the context from the widget state and asks one of two builders for a
 * list of QuickOptionsCard. It passes that list, with a title and icon chosen for the same
 * context, to QuickOptionsPopup. Both builders read the slide-layout override status for their own
 * surface and share one Layout card, whose remove row switches to a confirm label while a
 * remembered arm reports armed. Row values come from the settings objects, and every change goes
 * straight to the matching WallWidgetCallbacks handler.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.BrandingWatermark
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Title
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VideogameAsset
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.metadata.gameMetadataQuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionAccent
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionControl
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowLayout
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionSegment
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopup
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopupSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsSection
import com.obnelia.launcher.ui.home.slidelayout.SlideElementKind
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutOverrideStatus
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutStore
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.rememberOverrideStatus
import com.obnelia.launcher.ui.home.slidelayout.slideLayoutEditorMayOpen
import com.obnelia.launcher.ui.overlay.RequestGamepadInputMode
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import kotlinx.coroutines.launch

/**
 * Wall-view settings popup for the platform or game context, built on the quick-options
 * model ([QuickOptionsPopup]): sectioned cards of typed rows.
 */
@Composable
fun WallViewSettingsPopup(
    state: WallWidgetState,
    callbacks: WallWidgetCallbacks,
    buttons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    onLayoutAction: () -> Unit = {},
    onDismiss: () -> Unit,
) {
    // Runs on every composition of the popup, before the cards are built.
    RequestGamepadInputMode()
    // The when is used as an expression, so it must cover every WallViewContext value. A new
    // context needs a branch here and in the title and icon switches below, or the file stops
    // compiling.
    val cards = when (state.context) {
        WallViewContext.PlatformBrowser -> wallPlatformQuickOptionsCards(
            settings = state.settings.platform,
            callbacks = callbacks,
            onLayoutAction = onLayoutAction,
        )
        WallViewContext.GameBrowser -> wallGameQuickOptionsCards(
            settings = state.settings.game,
            callbacks = callbacks,
            onLayoutAction = onLayoutAction,
        )
    }
    // The title string and title icon switch on the same state.context as the cards, so the header
    // always matches the card set it sits over.
    QuickOptionsPopup(
        spec = QuickOptionsPopupSpec(
            title = stringResource(
                when (state.context) {
                    WallViewContext.PlatformBrowser -> R.string.quick_options_wall_platform_title
                    WallViewContext.GameBrowser -> R.string.quick_options_wall_game_title
                },
            ),
            titleIcon = when (state.context) {
                WallViewContext.PlatformBrowser -> Icons.Filled.Dashboard
                WallViewContext.GameBrowser -> Icons.Filled.SportsEsports
            },
            tabNav = buttons,
            onDismiss = onDismiss,
        ),
        cards = cards,
    )
}

/**
 * Platform-wall quick options as typed [QuickOptionsCard]s: the "Layout" section, the content
 * rows (omitted under an active override), and the trailing "Appearance" card.
 */
@Composable
private fun wallPlatformQuickOptionsCards(
    settings: WallPlatformSettings,
    callbacks: WallWidgetCallbacks,
    onLayoutAction: () -> Unit,
): List<QuickOptionsCard> {
    // A single status value is read here and passed to both the Layout card and the content card,
    // so the two cards agree on whether an override is active.
    val status = rememberOverrideStatus(SlideSurface.Wall)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The arm is remembered, so its armed flag survives recomposition. Both callbacks below
    // capture this same instance, which lets opening the editor reset what the remove row set.
    val arm = rememberSlideLayoutRemoveRowArm()
    // listOfNotNull is needed because wallPlatformContentCard returns null under an active
    // override. The popup then shows only Layout and Appearance, in that order.
    return listOfNotNull(
        wallPlatformLayoutCard(
            status = status,
            armed = arm.armed,
            onOpenLayout = remember(arm, onLayoutAction) {
                {
                    // Disarming first means the remove row shows its plain label again if the user
                    // comes back from the layout editor.
                    arm.disarm()
                    onLayoutAction()
                }
            },
            onRemoveLayout = remember(arm, scope, context) {
                {
                    // The save runs in a coroutine from rememberCoroutineScope, so it is cancelled
                    // if the popup leaves composition before it finishes. Saving null for
                    // SlideSurface.Wall clears that surface's stored override.
                    arm.press {
                        scope.launch { SlideLayoutStore.saveOverride(context, SlideSurface.Wall, null) }
                    }
                }
            },
        ),
        wallPlatformContentCard(
            settings = settings,
            callbacks = callbacks,
            status = status,
        ),
        QuickOptionsCard(
            section = QuickOptionsSection.Appearance,
            rows = listOf(
                QuickOptionRowSpec(
                    label = stringResource(R.string.platform_browser_show_background),
                    icon = Icons.Filled.Wallpaper,
                    control = QuickOptionControl.Switch(
                        checked = settings.showBackground,
                        onCheckedChange = callbacks.onWallPlatformShowBackgroundChanged,
                    ),
                ),
            ),
        ),
    )
}

/**
 * The "Layout" section shared by the platform and game walls: an open row, enabled only when the
 * editor may open the stored layout, and a remove row shown only when it may not.
 */
@Composable
private fun wallPlatformLayoutCard(
    status: SlideLayoutOverrideStatus,
    armed: Boolean,
    onOpenLayout: () -> Unit,
    onRemoveLayout: () -> Unit,
): QuickOptionsCard {
    // mayOpen drives the two rows in opposite directions. When it is true the card has one enabled
    // open row with no hint. When it is false the open row is disabled and carries the rejected
    // hint, and the remove row is added, giving two rows.
    val mayOpen = slideLayoutEditorMayOpen(status)
    return QuickOptionsCard(
        section = QuickOptionsSection.Layout,
        rows = listOfNotNull(
            QuickOptionRowSpec(
                label = stringResource(R.string.wall_view_layout_row),
                icon = Icons.Filled.Tune,
                hint = stringResource(R.string.slide_layout_editor_layout_row_rejected_hint)
                    .takeIf { !mayOpen },
                control = QuickOptionControl.Action(
                    valueText = stringResource(status.labelRes()),
                    onInvoke = onOpenLayout,
                ),
                enabled = mayOpen,
            ),
            QuickOptionRowSpec(
                label = stringResource(
                    if (armed) R.string.slide_layout_editor_remove_rejected_layout_confirm
                    else R.string.slide_layout_editor_remove_rejected_layout,
                ),
                icon = Icons.Filled.RestartAlt,
                accent = QuickOptionAccent.Secondary,
                control = QuickOptionControl.Action(onInvoke = onRemoveLayout),
            ).takeIf { !mayOpen },
        ),
    )
}

/**
 * Builds the Content section for the platform wall with two two-line segmented rows, foreground
 * identity and preview mode. Each selection is written back through its callback.
 */
@Composable
private fun wallPlatformContentCard(
    settings: WallPlatformSettings,
    callbacks: WallWidgetCallbacks,
    status: SlideLayoutOverrideStatus,
): QuickOptionsCard? {
    // A custom layout owns the wall's content: the content section is omitted entirely
    // while an active override renders and returns on its own once the override is
    // reset or rejected.
    if (status is SlideLayoutOverrideStatus.Active) return null
    // The segment options are mapped from each enum's entries, so segment order follows the
    // declaration order of WallPlatformForeground and WallPlatformPreviewMode.
    return QuickOptionsCard(
        section = QuickOptionsSection.Content,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_platform_identity),
                icon = Icons.Filled.Title,
                control = QuickOptionControl.SegmentedText(
                    options = WallPlatformForeground.entries.map { identitySegment(it) },
                    selected = settings.foreground,
                    onSelected = callbacks.onWallPlatformForegroundChanged,
                ),
                layout = QuickOptionRowLayout.TwoLine,
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.wall_view_preview_mode_title),
                icon = Icons.Filled.Image,
                control = QuickOptionControl.SegmentedText(
                    options = WallPlatformPreviewMode.entries.map { previewSegment(it) },
                    selected = settings.previewMode,
                    onSelected = callbacks.onWallPlatformPreviewModeChanged,
                ),
                accent = QuickOptionAccent.Secondary,
                layout = QuickOptionRowLayout.TwoLine,
            ),
        ),
    )
}

/**
 * Game-wall quick options. Under an active editor override the achievements scope row follows
 * the layout's Achievements element instead of the user toggle, and the identity and
 * show-achievements rows are omitted. A "Layout" section with open/remove rows is prepended,
 * mirroring the platform popup's.
 */
@Composable
private fun wallGameQuickOptionsCards(
    settings: WallGameSettings,
    callbacks: WallWidgetCallbacks,
    onLayoutAction: () -> Unit,
): List<QuickOptionsCard> {
    // This reads the override status for SlideSurface.WallGame, kept apart from the platform
    // wall's SlideSurface.Wall, so each wall has its own layout state.
    val status = rememberOverrideStatus(SlideSurface.WallGame)
    // active is non-null only for the Active status. It gates both the identity row and the
    // show-achievements row below.
    val active = status as? SlideLayoutOverrideStatus.Active
    // Under an active override the layout's Achievements element decides whether
    // achievements are shown; otherwise the user toggle does.
    val effectiveShowAchievements = active?.document
        ?.elements?.any { it.kind == SlideElementKind.Achievements }
        ?: settings.showAchievements
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val arm = rememberSlideLayoutRemoveRowArm()
    // Uses listOf rather than listOfNotNull, because all three game cards (Layout, Content,
    // metadata) are always present. Only rows inside the Content card are filtered: under an
    // active override it keeps just the achievements scope row. The scope row always passes its
    // disabled hint, and its enabled flag follows effectiveShowAchievements.
    return listOf(
        wallPlatformLayoutCard(
            status = status,
            armed = arm.armed,
            onOpenLayout = remember(arm, onLayoutAction) {
                {
                    // This mirrors the platform wall's open callback: disarming before the editor
                    // opens resets the remove row's confirm label.
                    arm.disarm()
                    onLayoutAction()
                }
            },
            onRemoveLayout = remember(arm, scope, context) {
                {
                    arm.press {
                        // Saving null for SlideSurface.WallGame clears only the game wall's
                        // override. The platform wall's stored layout is left untouched.
                        scope.launch { SlideLayoutStore.saveOverride(context, SlideSurface.WallGame, null) }
                    }
                }
            },
        ),
        QuickOptionsCard(
            section = QuickOptionsSection.Content,
            rows = listOfNotNull(
                QuickOptionRowSpec(
                    label = stringResource(R.string.quick_options_game_identity),
                    icon = Icons.Filled.Title,
                    control = QuickOptionControl.SegmentedText(
                        options = WallGameForeground.entries.map { identitySegment(it) },
                        selected = settings.foreground,
                        onSelected = callbacks.onWallGameForegroundChanged,
                    ),
                    layout = QuickOptionRowLayout.TwoLine,
                ).takeIf { active == null },
                QuickOptionRowSpec(
                    label = stringResource(R.string.wall_view_game_show_achievements),
                    icon = Icons.Filled.EmojiEvents,
                    control = QuickOptionControl.Switch(
                        checked = settings.showAchievements,
                        onCheckedChange = callbacks.onWallGameShowAchievementsChanged,
                    ),
                    accent = QuickOptionAccent.Secondary,
                ).takeIf { active == null },
                QuickOptionRowSpec(
                    label = stringResource(R.string.wall_view_game_achievements_scope_title),
                    icon = Icons.Filled.WorkspacePremium,
                    accent = QuickOptionAccent.Tertiary,
                    hint = stringResource(
                        R.string.wall_view_game_achievements_scope_disabled_hint,
                    ),
                    control = QuickOptionControl.SegmentedText(
                        options = listOf(
                            QuickOptionSegment(
                                WallGameAchievementsMode.BaseSet,
                                label = stringResource(R.string.wall_view_game_achievements_scope_base),
                            ),
                            QuickOptionSegment(
                                WallGameAchievementsMode.AllCompatibleSets,
                                label = stringResource(R.string.wall_view_game_achievements_scope_all_short),
                            ),
                        ),
                        selected = settings.achievementsMode,
                        onSelected = callbacks.onWallGameAchievementsModeChanged,
                    ),
                    enabled = effectiveShowAchievements,
                ),
            ),
        ),
        gameMetadataQuickOptionsCard(
            selected = settings.metadataFields,
            onChanged = callbacks.onWallGameMetadataFieldsChanged,
        ),
    )
}

/**
 * Maps each of the four platform foreground values to a segment icon and label. This is an
 * overload of the game variant below, which lacks the Icon value.
 */
@Composable
private fun identitySegment(foreground: WallPlatformForeground): QuickOptionSegment<WallPlatformForeground> =
    QuickOptionSegment(
        value = foreground,
        icon = when (foreground) {
            // The Title segment shares its icon and label string with the game wall's Title
            // segment, so the two popups present it identically.
            WallPlatformForeground.Title -> Icons.Filled.Title
            WallPlatformForeground.Logo -> Icons.AutoMirrored.Filled.BrandingWatermark
            WallPlatformForeground.Icon -> Icons.Filled.VideogameAsset
            WallPlatformForeground.None -> Icons.Filled.VisibilityOff
        },
        label = stringResource(
            when (foreground) {
                WallPlatformForeground.Title -> R.string.platform_browser_show_title
                WallPlatformForeground.Logo -> R.string.wall_view_foreground_logo
                WallPlatformForeground.Icon -> R.string.wall_view_foreground_icon
                WallPlatformForeground.None -> R.string.wall_view_foreground_hide
            },
        ),
    )

/**
 * Maps each of the three game foreground values to a segment icon and label. Title, Logo and None
 * reuse the same icons and strings as the platform overload.
 */
@Composable
private fun identitySegment(foreground: WallGameForeground): QuickOptionSegment<WallGameForeground> =
    QuickOptionSegment(
        value = foreground,
        icon = when (foreground) {
            WallGameForeground.Title -> Icons.Filled.Title
            WallGameForeground.Logo -> Icons.AutoMirrored.Filled.BrandingWatermark
            WallGameForeground.None -> Icons.Filled.VisibilityOff
        },
        label = stringResource(
            when (foreground) {
                WallGameForeground.Title -> R.string.platform_browser_show_title
                WallGameForeground.Logo -> R.string.wall_view_foreground_logo
                WallGameForeground.None -> R.string.wall_view_foreground_hide
            },
        ),
    )

@Composable
private fun previewSegment(mode: WallPlatformPreviewMode): QuickOptionSegment<WallPlatformPreviewMode> =
    QuickOptionSegment(
        value = mode,
        icon = previewIcon(mode),
        label = stringResource(
            when (mode) {
                WallPlatformPreviewMode.Preview -> R.string.wall_view_preview_mode_preview
                WallPlatformPreviewMode.LastPlayed -> R.string.wall_view_preview_mode_last_played
                WallPlatformPreviewMode.None -> R.string.wall_view_preview_mode_none
            },
        ),
    )

/**
 * A plain mapping from preview mode to icon with no composition dependency, so it can be called
 * outside a composable. The when expression must cover every WallPlatformPreviewMode value.
 */
private fun previewIcon(mode: WallPlatformPreviewMode): ImageVector = when (mode) {
    WallPlatformPreviewMode.Preview -> Icons.Filled.Image
    WallPlatformPreviewMode.LastPlayed -> Icons.Filled.History
    WallPlatformPreviewMode.None -> Icons.Filled.VisibilityOff
}
