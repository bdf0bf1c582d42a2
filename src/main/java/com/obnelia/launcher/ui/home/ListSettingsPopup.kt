/*
 * Builds the quick-settings popup for the list game view from plain current values and change
 * callbacks supplied by the caller. ListSettingsPopup packs those into a ListQuickOptionsState and
 * a ListQuickOptionsCallbacks and passes both to listQuickOptionsCards. It then hands the
 * resulting cards to QuickOptionsPopup along with the title, tab buttons, draft and dismiss
 * handler. Each card builder maps state fields to QuickOptionRowSpec rows whose controls call the
 * matching callback. No setting is held here, so a control shows a new value only after the caller
 * recomposes with it. The builders are composable because they read string resources, so they can
 * only be called during composition.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.BrandingWatermark
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Animation
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.Gradient
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.gameMetadataQuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionAccent
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionControl
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowLayout
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionSegment
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsDraft
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopup
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopupSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsSection
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength

/**
 * Takes each list setting as a current value paired with its change callback, eleven pairs in all,
 * plus the shared draft, the tab navigation buttons (L2R2 unless given) and a dismiss handler.
 * Nothing is stored or checked here: values go straight into the cards and callbacks fire as the
 * user changes a control, so the caller owns persistence and must pass the updated value back.
 */
@Composable
fun ListSettingsPopup(
    animateActiveCard: Boolean,
    onAnimateActiveCardChanged: (Boolean) -> Unit,
    showCoverArt: Boolean,
    onShowCoverArtChanged: (Boolean) -> Unit,
    showScreenshotVideo: Boolean,
    onShowScreenshotVideoChanged: (Boolean) -> Unit,
    showLogo: Boolean,
    onShowLogoChanged: (Boolean) -> Unit,
    metadataFields: Set<GameMetadataField>,
    onMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit,
    showCardOutline: Boolean,
    onShowCardOutlineChanged: (Boolean) -> Unit,
    titleReadabilityShadingEnabled: Boolean,
    onTitleReadabilityShadingEnabledChanged: (Boolean) -> Unit,
    titleReadabilityShadingStrength: SlideScrimStrength,
    onTitleReadabilityShadingStrengthChanged: (SlideScrimStrength) -> Unit,
    coverSide: ListCoverSide,
    onCoverSideChanged: (ListCoverSide) -> Unit,
    paneWidth: ListPaneWidth,
    onPaneWidthChanged: (ListPaneWidth) -> Unit,
    nameDisplay: ListNameDisplay,
    onNameDisplayChanged: (ListNameDisplay) -> Unit,
    draft: QuickOptionsDraft,
    buttons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    onDismiss: () -> Unit
) {
    // Grouping the pairs into one state object and one callbacks object keeps every card builder
    // at two parameters. Each value and its callback must go to the same-named fields, or a
    // control would show one setting and write another.
    val cards = listQuickOptionsCards(
        state = ListQuickOptionsState(
            animateActiveCard = animateActiveCard,
            showCoverArt = showCoverArt,
            showScreenshotVideo = showScreenshotVideo,
            showLogo = showLogo,
            metadataFields = metadataFields,
            showCardOutline = showCardOutline,
            titleReadabilityShadingEnabled = titleReadabilityShadingEnabled,
            titleReadabilityShadingStrength = titleReadabilityShadingStrength,
            coverSide = coverSide,
            paneWidth = paneWidth,
            nameDisplay = nameDisplay
        ),
        callbacks = ListQuickOptionsCallbacks(
            onAnimateActiveCardChanged = onAnimateActiveCardChanged,
            onShowCoverArtChanged = onShowCoverArtChanged,
            onShowScreenshotVideoChanged = onShowScreenshotVideoChanged,
            onShowLogoChanged = onShowLogoChanged,
            onMetadataFieldsChanged = onMetadataFieldsChanged,
            onShowCardOutlineChanged = onShowCardOutlineChanged,
            onTitleReadabilityShadingEnabledChanged = onTitleReadabilityShadingEnabledChanged,
            onTitleReadabilityShadingStrengthChanged = onTitleReadabilityShadingStrengthChanged,
            onCoverSideChanged = onCoverSideChanged,
            onPaneWidthChanged = onPaneWidthChanged,
            onNameDisplayChanged = onNameDisplayChanged
        )
    )

    // The title is looked up from resources on each composition. Draft, buttons and onDismiss
    // reach the popup unchanged, so tab switching and draft handling belong to QuickOptionsPopup.
    // The cards are passed in the order listQuickOptionsCards builds them.
    QuickOptionsPopup(
        spec = QuickOptionsPopupSpec(
            title = stringResource(R.string.list_settings_title),
            titleIcon = GameViewMode.List.icon(),
            tabNav = buttons,
            onDismiss = onDismiss,
            draft = draft
        ),
        cards = cards
    )
}

/**
 * Returns four cards in a fixed order: layout, content, appearance and motion, then game metadata.
 * gameMetadataQuickOptionsCard works from the selected field set alone, so it gets only that set
 * and its callback rather than the whole state and callbacks objects.
 */
@Composable
private fun listQuickOptionsCards(
    state: ListQuickOptionsState,
    callbacks: ListQuickOptionsCallbacks
): List<QuickOptionsCard> = listOf(
    listLayoutCard(state = state, callbacks = callbacks),
    listContentCard(state = state, callbacks = callbacks),
    listAppearanceMotionCard(state = state, callbacks = callbacks),
    gameMetadataQuickOptionsCard(
        selected = state.metadataFields,
        onChanged = callbacks.onMetadataFieldsChanged
    )
)

/**
 * Both layout rows, cover side and pane width, are enabled only when state.hasPaneMedia is true.
 * Each row also gets its own disabled-hint string, passed whether or not the row is enabled. A
 * disabled row still receives the current side or width as its selection.
 */
@Composable
private fun listLayoutCard(
    state: ListQuickOptionsState,
    callbacks: ListQuickOptionsCallbacks
): QuickOptionsCard {
    // Cover side uses SegmentedIcons with auto-mirrored arrow icons, which flip in right-to-left
    // layouts while the Left and Right values and their labels stay fixed. Pane width uses
    // SegmentedText with Half and WidePane. Every option label comes from its enum's labelResId.
    return QuickOptionsCard(
        section = QuickOptionsSection.Layout,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.grid_detail_pane_side_label),
                icon = Icons.Filled.SwapHoriz,
                control = QuickOptionControl.SegmentedIcons(
                    selected = state.coverSide,
                    onSelected = callbacks.onCoverSideChanged,
                    options = listOf(
                        QuickOptionSegment(
                            value = ListCoverSide.Left,
                            icon = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            label = stringResource(ListCoverSide.Left.labelResId)
                        ),
                        QuickOptionSegment(
                            value = ListCoverSide.Right,
                            icon = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            label = stringResource(ListCoverSide.Right.labelResId)
                        )
                    )
                ),
                enabled = state.hasPaneMedia,
                hint = stringResource(R.string.list_pane_side_disabled_hint)
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.list_pane_width_label),
                icon = Icons.Filled.Straighten,
                control = QuickOptionControl.SegmentedText(
                    selected = state.paneWidth,
                    onSelected = callbacks.onPaneWidthChanged,
                    options = listOf(
                        QuickOptionSegment(
                            value = ListPaneWidth.Half,
                            label = stringResource(ListPaneWidth.Half.labelResId)
                        ),
                        QuickOptionSegment(
                            value = ListPaneWidth.WidePane,
                            label = stringResource(ListPaneWidth.WidePane.labelResId)
                        )
                    )
                ),
                enabled = state.hasPaneMedia,
                hint = stringResource(R.string.list_pane_width_disabled_hint)
            )
        )
    )
}

/**
 * Holds one two-way choice for how the game name is shown, Title or LogoWheel. Below it are three
 * independent switches for cover art, preview media and logo.
 */
@Composable
private fun listContentCard(
    state: ListQuickOptionsState,
    callbacks: ListQuickOptionsCallbacks
): QuickOptionsCard {
    // The name row keeps the default accent while the three media switches use Secondary. None of
    // these rows sets enabled, unlike the layout rows, which depend on hasPaneMedia.
    return QuickOptionsCard(
        section = QuickOptionsSection.Content,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.list_name_display_label),
                icon = Icons.Filled.TextFields,
                control = QuickOptionControl.SegmentedText(
                    selected = state.nameDisplay,
                    onSelected = callbacks.onNameDisplayChanged,
                    options = listOf(
                        QuickOptionSegment(
                            value = ListNameDisplay.Title,
                            label = stringResource(ListNameDisplay.Title.labelResId)
                        ),
                        QuickOptionSegment(
                            value = ListNameDisplay.LogoWheel,
                            label = stringResource(ListNameDisplay.LogoWheel.labelResId)
                        )
                    )
                )
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.pane_media_show_cover),
                icon = Icons.Filled.Image,
                control = QuickOptionControl.Switch(
                    checked = state.showCoverArt,
                    onCheckedChange = callbacks.onShowCoverArtChanged
                ),
                accent = QuickOptionAccent.Secondary
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_preview_media),
                icon = Icons.Filled.Movie,
                control = QuickOptionControl.Switch(
                    checked = state.showScreenshotVideo,
                    onCheckedChange = callbacks.onShowScreenshotVideoChanged
                ),
                accent = QuickOptionAccent.Secondary
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.pane_media_show_logo),
                icon = Icons.AutoMirrored.Filled.BrandingWatermark,
                control = QuickOptionControl.Switch(
                    checked = state.showLogo,
                    onCheckedChange = callbacks.onShowLogoChanged
                ),
                accent = QuickOptionAccent.Secondary
            )
        )
    )
}

/**
 * Covers the focus outline, title readability shading and its strength, and card animation. The
 * strength row depends on the shading switch: its enabled flag is the same value the switch shows,
 * so turning shading off disables the strength choices once the caller passes false back.
 */
@Composable
private fun listAppearanceMotionCard(
    state: ListQuickOptionsState,
    callbacks: ListQuickOptionsCallbacks
): QuickOptionsCard {
    // Equal to state.titleReadabilityShadingEnabled; it is used only as the strength row's enabled
    // flag, while the switch reads the state field directly.
    val titleReadabilityShadingEnabled = state.titleReadabilityShadingEnabled
    // Accents run default for the outline, Secondary for shading and strength, and Tertiary for
    // animation. The strength row offers four SlideScrimStrength values, Subtle, Medium, Strong
    // and Solid, labelled from shadow_strength strings rather than labelResId, and uses the
    // TwoLine layout. With shading off it still receives the stored strength, so for example
    // Medium stays selected but disabled.
    return QuickOptionsCard(
        section = QuickOptionsSection.AppearanceMotion,
        rows = listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_focus_outline),
                icon = Icons.Filled.CropSquare,
                control = QuickOptionControl.Switch(
                    checked = state.showCardOutline,
                    onCheckedChange = callbacks.onShowCardOutlineChanged
                )
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.list_title_readability_shading),
                icon = Icons.Filled.Gradient,
                control = QuickOptionControl.Switch(
                    checked = state.titleReadabilityShadingEnabled,
                    onCheckedChange = callbacks.onTitleReadabilityShadingEnabledChanged
                ),
                accent = QuickOptionAccent.Secondary
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.list_title_shading_strength_label),
                icon = Icons.Filled.Gradient,
                control = QuickOptionControl.SegmentedText(
                    selected = state.titleReadabilityShadingStrength,
                    onSelected = callbacks.onTitleReadabilityShadingStrengthChanged,
                    options = listOf(
                        QuickOptionSegment(
                            value = SlideScrimStrength.Subtle,
                            label = stringResource(R.string.shadow_strength_subtle)
                        ),
                        QuickOptionSegment(
                            value = SlideScrimStrength.Medium,
                            label = stringResource(R.string.shadow_strength_medium)
                        ),
                        QuickOptionSegment(
                            value = SlideScrimStrength.Strong,
                            label = stringResource(R.string.shadow_strength_strong)
                        ),
                        QuickOptionSegment(
                            value = SlideScrimStrength.Solid,
                            label = stringResource(R.string.shadow_strength_solid)
                        )
                    )
                ),
                accent = QuickOptionAccent.Secondary,
                enabled = titleReadabilityShadingEnabled,
                layout = QuickOptionRowLayout.TwoLine
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_animate_focused_card),
                icon = Icons.Filled.Animation,
                control = QuickOptionControl.Switch(
                    checked = state.animateActiveCard,
                    onCheckedChange = callbacks.onAnimateActiveCardChanged
                ),
                accent = QuickOptionAccent.Tertiary
            )
        )
    )
}
