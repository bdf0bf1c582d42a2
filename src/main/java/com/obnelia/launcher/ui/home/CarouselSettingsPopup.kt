/*
 * Builds the carousel page of the quick options popup. The caller passes every current carousel
 * setting along with a change callback. The code turns these into five cards of option rows and
 * hands them to QuickOptionsPopup. CarouselSettingsPopup packs the values into a
 * CarouselQuickOptionsState and the callbacks into a CarouselQuickOptionsCallbacks, and each
 * private card builder reads the first and wires its rows to the second. No setting is held here:
 * a tap only calls a callback, and the new selection appears once the caller recomposes with the
 * changed value. Some rows are added only for certain values, so the row count of the layout and
 * alignment cards follows the current state.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlignHorizontalCenter
import androidx.compose.material.icons.filled.AlignHorizontalLeft
import androidx.compose.material.icons.filled.AlignHorizontalRight
import androidx.compose.material.icons.filled.AlignVerticalBottom
import androidx.compose.material.icons.filled.AlignVerticalCenter
import androidx.compose.material.icons.filled.AlignVerticalTop
import androidx.compose.material.icons.filled.Animation
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Crop169
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Gradient
import androidx.compose.material.icons.filled.Height
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Title
import androidx.compose.material.icons.filled.VerticalAlignCenter
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
 * Scales the height ratio to a whole percent, used only for the height slider's label. For
 * example, a ratio of 0.75 times 100 gives 75.
 */
private const val PERCENT_PER_RATIO = 100

/**
 * Entry point for the carousel quick options. Every setting arrives as a value paired with a
 * change callback. The trailing parameters with defaults let a caller leave out the achievements,
 * logo size and content order settings. In that case their rows show false, true and false, and
 * their callbacks are empty lambdas, so tapping them changes nothing. buttons picks the tab
 * navigation pair given to the popup and is L2R2 unless set. onDismiss and draft are passed to the
 * popup spec as they are.
 */
@Composable
fun CarouselSettingsPopup(
    currentRatio: Float,
    onRatioChanged: (Float) -> Unit,
    focusScale: Float,
    onFocusScaleChanged: (Float) -> Unit,
    titleAnchor: CarouselTitleAnchor,
    onTitleAnchorChanged: (CarouselTitleAnchor) -> Unit,
    titlePosition: CarouselTitlePosition,
    onTitlePositionChanged: (CarouselTitlePosition) -> Unit,
    nameDisplay: CarouselNameDisplay,
    onNameDisplayChanged: (CarouselNameDisplay) -> Unit,
    titleStyle: CarouselTitleStyle,
    onTitleStyleChanged: (CarouselTitleStyle) -> Unit,
    verticalAlignment: CarouselVerticalAlignment,
    onVerticalAlignmentChanged: (CarouselVerticalAlignment) -> Unit,
    horizontalAlignment: CarouselHorizontalAlignment,
    onHorizontalAlignmentChanged: (CarouselHorizontalAlignment) -> Unit,
    reverseOrder: Boolean,
    onReverseOrderChanged: (Boolean) -> Unit,
    animateActiveCard: Boolean,
    onAnimateActiveCardChanged: (Boolean) -> Unit,
    metadataFields: Set<GameMetadataField>,
    onMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit,
    showCardOutline: Boolean,
    onShowCardOutlineChanged: (Boolean) -> Unit,
    titleReadabilityShadingEnabled: Boolean,
    onTitleReadabilityShadingEnabledChanged: (Boolean) -> Unit,
    titleReadabilityShadingStrength: SlideScrimStrength,
    onTitleReadabilityShadingStrengthChanged: (SlideScrimStrength) -> Unit,
    draft: QuickOptionsDraft,
    buttons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    balancedLogo: Boolean = true,
    metadataFirst: Boolean = false,
    onBalancedLogoChanged: (Boolean) -> Unit = {},
    onMetadataFirstChanged: (Boolean) -> Unit = {},
    showAchievements: Boolean = false,
    onShowAchievementsChanged: (Boolean) -> Unit = {},
    onDismiss: () -> Unit,
) {
    // Rebuilt from the parameters on every composition, so the rows show whatever the caller
    // passed last. Nothing in this function keeps a value between compositions; a setting moves
    // only when the caller feeds the changed value back in.
    val state = CarouselQuickOptionsState(
        showAchievements = showAchievements,
        balancedLogo = balancedLogo,
        metadataFirst = metadataFirst,
        currentRatio = currentRatio,
        focusScale = focusScale,
        titleAnchor = titleAnchor,
        titlePosition = titlePosition,
        nameDisplay = nameDisplay,
        titleStyle = titleStyle,
        verticalAlignment = verticalAlignment,
        horizontalAlignment = horizontalAlignment,
        reverseOrder = reverseOrder,
        animateActiveCard = animateActiveCard,
        metadataFields = metadataFields,
        showCardOutline = showCardOutline,
        titleReadabilityShadingEnabled = titleReadabilityShadingEnabled,
        titleReadabilityShadingStrength = titleReadabilityShadingStrength,
    )
    // An alignment change may also require flipping the card order.
    val onHorizontalAlignmentChangedWithOrder: (CarouselHorizontalAlignment) -> Unit = remember(
        reverseOrder,
        onHorizontalAlignmentChanged,
        onReverseOrderChanged,
    ) {
        { newAlignment ->
            onHorizontalAlignmentChanged(newAlignment)
            // The alignment is reported first, and then the helper is asked about the order. A
            // null result leaves the order alone and skips onReverseOrderChanged; a non-null
            // Boolean is sent as the new order. reverseOrder is a remember key because the lambda
            // reads it. Without that key, a later tap would be judged against the order captured
            // when the lambda was first built. The two callbacks are keys for the same reason, so
            // a caller that passes new lambdas is not bypassed.
            reversedOrderAfterAlignmentChange(newAlignment, reverseOrder)?.let(onReverseOrderChanged)
        }
    }
    // The wrapped alignment callback replaces the raw one here, so the horizontal alignment row in
    // the alignment card goes through the order check above. Every other callback, including
    // onReverseOrderChanged for the order row itself, is forwarded unchanged.
    val cards = carouselQuickOptionsCards(
        state = state,
        callbacks =
            CarouselQuickOptionsCallbacks(
                onShowAchievementsChanged = onShowAchievementsChanged,
                onBalancedLogoChanged = onBalancedLogoChanged,
                onMetadataFirstChanged = onMetadataFirstChanged,
                onRatioChanged = onRatioChanged,
                onFocusScaleChanged = onFocusScaleChanged,
                onTitleAnchorChanged = onTitleAnchorChanged,
                onTitlePositionChanged = onTitlePositionChanged,
                onNameDisplayChanged = onNameDisplayChanged,
                onTitleStyleChanged = onTitleStyleChanged,
                onVerticalAlignmentChanged = onVerticalAlignmentChanged,
                onHorizontalAlignmentChanged = onHorizontalAlignmentChangedWithOrder,
                onReverseOrderChanged = onReverseOrderChanged,
                onAnimateActiveCardChanged = onAnimateActiveCardChanged,
                onMetadataFieldsChanged = onMetadataFieldsChanged,
                onShowCardOutlineChanged = onShowCardOutlineChanged,
                onTitleReadabilityShadingEnabledChanged = onTitleReadabilityShadingEnabledChanged,
                onTitleReadabilityShadingStrengthChanged = onTitleReadabilityShadingStrengthChanged,
            ),
    )
    // The popup receives the cards in the order built below, together with the localized title,
    // the carousel view mode icon, the tab navigation buttons, the dismiss callback and the draft.
    // All of these are passed through without change.
    QuickOptionsPopup(
        spec =
            QuickOptionsPopupSpec(
                title = stringResource(R.string.quick_options_carousel_title),
                titleIcon = GameViewMode.Carousel.icon(),
                tabNav = buttons,
                onDismiss = onDismiss,
                draft = draft,
            ),
        cards = cards,
    )
}

/**
 * Fixed order of the five cards: layout, alignment, content, appearance and motion, then the
 * shared game metadata card. The metadata card takes only the selected field set and its callback,
 * not the whole state. Changing the order of this list changes the order of cards handed to the
 * popup. These builders are composable because each one reads localized labels through
 * stringResource, which only works during composition.
 */
@Composable
private fun carouselQuickOptionsCards(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): List<QuickOptionsCard> =
    listOf(
        carouselLayoutCard(state, callbacks),
        carouselAlignmentCard(state, callbacks),
        carouselContentCard(state, callbacks),
        carouselAppearanceMotionCard(state, callbacks),
        gameMetadataQuickOptionsCard(
            selected = state.metadataFields,
            onChanged = callbacks.onMetadataFieldsChanged,
        ),
    )

/**
 * Layout card rows, in order: the carousel height slider, the focus scale slider, the title
 * position row (above, below, hidden), then the title anchor and content order rows. The last two
 * come back as lists and are joined with +. They therefore drop out when the title is hidden. With
 * Above or Below the card has five rows; with Hidden it has three.
 */
@Composable
private fun carouselLayoutCard(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): QuickOptionsCard =
    QuickOptionsCard(
        section = QuickOptionsSection.Layout,
        rows =
            listOf(
                carouselHeightRow(state, callbacks),
                carouselFocusScaleRow(state, callbacks),
                QuickOptionRowSpec(
                    label = stringResource(R.string.quick_options_carousel_title_position),
                    icon = Icons.Filled.Title,
                    control =
                        QuickOptionControl.SegmentedIcons(
                            options =
                                listOf(
                                    QuickOptionSegment(
                                        value = CarouselTitlePosition.Above,
                                        icon = Icons.Filled.ArrowUpward,
                                        label =
                                            stringResource(R.string.carousel_title_above),
                                    ),
                                    QuickOptionSegment(
                                        value = CarouselTitlePosition.Below,
                                        icon = Icons.Filled.ArrowDownward,
                                        label =
                                            stringResource(R.string.carousel_title_below),
                                    ),
                                    QuickOptionSegment(
                                        value = CarouselTitlePosition.Hidden,
                                        icon = Icons.Filled.VisibilityOff,
                                        label =
                                            stringResource(R.string.carousel_title_hidden),
                                    ),
                                ),
                            selected = state.titlePosition,
                            onSelected = callbacks.onTitlePositionChanged,
                        ),
                    accent = QuickOptionAccent.Secondary,
                ),
            ) + carouselTitleAnchorRow(state, callbacks) + carouselContentOrderRow(state, callbacks),
    )

/**
 * Alignment card with the vertical and horizontal segmented rows, each with three choices,
 * followed by the card order row when it applies. Picking a horizontal segment goes through the
 * wrapped callback, which may also send a new reverseOrder. Once the caller passes Right back as
 * the state, the order row is added and the card grows from two rows to three. Moving away from
 * Right shrinks it back to two.
 */
@Composable
private fun carouselAlignmentCard(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): QuickOptionsCard =
    QuickOptionsCard(
        section = QuickOptionsSection.Alignment,
        rows =
            listOf(
                QuickOptionRowSpec(
                    label = stringResource(R.string.quick_options_carousel_vertical),
                    icon = Icons.Filled.AlignVerticalCenter,
                    control =
                        QuickOptionControl.SegmentedIcons(
                            options =
                                listOf(
                                    QuickOptionSegment(
                                        value = CarouselVerticalAlignment.Top,
                                        icon = Icons.Filled.AlignVerticalTop,
                                        label =
                                            stringResource(R.string.carousel_vertical_top),
                                    ),
                                    QuickOptionSegment(
                                        value = CarouselVerticalAlignment.Center,
                                        icon = Icons.Filled.AlignVerticalCenter,
                                        label =
                                            stringResource(R.string.carousel_vertical_center),
                                    ),
                                    QuickOptionSegment(
                                        value = CarouselVerticalAlignment.Bottom,
                                        icon = Icons.Filled.AlignVerticalBottom,
                                        label =
                                            stringResource(R.string.carousel_vertical_bottom),
                                    ),
                                ),
                            selected = state.verticalAlignment,
                            onSelected = callbacks.onVerticalAlignmentChanged,
                        ),
                ),
                QuickOptionRowSpec(
                    label = stringResource(R.string.quick_options_carousel_horizontal),
                    icon = Icons.Filled.AlignHorizontalCenter,
                    control =
                        QuickOptionControl.SegmentedIcons(
                            options =
                                listOf(
                                    QuickOptionSegment(
                                        value = CarouselHorizontalAlignment.Left,
                                        icon = Icons.Filled.AlignHorizontalLeft,
                                        label =
                                            stringResource(R.string.carousel_horizontal_left),
                                    ),
                                    QuickOptionSegment(
                                        value = CarouselHorizontalAlignment.Center,
                                        icon = Icons.Filled.AlignHorizontalCenter,
                                        label =
                                            stringResource(R.string.carousel_horizontal_center),
                                    ),
                                    QuickOptionSegment(
                                        value = CarouselHorizontalAlignment.Right,
                                        icon = Icons.Filled.AlignHorizontalRight,
                                        label =
                                            stringResource(R.string.carousel_horizontal_right),
                                    ),
                                ),
                            selected = state.horizontalAlignment,
                            onSelected = callbacks.onHorizontalAlignmentChanged,
                        ),
                    accent = QuickOptionAccent.Secondary,
                ),
            ) + carouselOrderRow(state, callbacks),
    )

/**
 * Returns a list instead of a nullable row, so the alignment card can append it with + for any
 * alignment. The normal or reversed order choice is offered only while the horizontal alignment is
 * Right.
 */
@Composable
private fun carouselOrderRow(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): List<QuickOptionRowSpec> =
    if (state.horizontalAlignment != CarouselHorizontalAlignment.Right) {
        // Left and Center add no row, so the order cannot be picked by hand while either is set.
        // Within this popup, any change to reverseOrder then comes only from the alignment
        // wrapper.
        emptyList()
    } else {
        // Two text segments map to Boolean values: false is the normal order and true is the
        // reversed one. The highlighted segment follows state.reverseOrder, and a tap sends the
        // chosen Boolean straight to onReverseOrderChanged.
        listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.carousel_order_label),
                icon = Icons.Filled.SwapHoriz,
                control =
                    QuickOptionControl.SegmentedText(
                        options =
                            listOf(
                                QuickOptionSegment(
                                    value = false,
                                    label = stringResource(R.string.carousel_order_normal),
                                ),
                                QuickOptionSegment(
                                    value = true,
                                    label = stringResource(R.string.carousel_order_reversed),
                                ),
                            ),
                        selected = state.reverseOrder,
                        onSelected = callbacks.onReverseOrderChanged,
                    ),
                accent = QuickOptionAccent.Tertiary,
            ),
        )
    }

/**
 * Content card with four rows that are always present. They cover the name shown as a title or a
 * logo, the title style row, logo size, and the achievements switch. In the logo size row, true
 * (balanced) is listed before false (large), matching the true default of balancedLogo. None of
 * these rows depends on another setting, so this card always has four rows.
 */
@Composable
private fun carouselContentCard(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): QuickOptionsCard =
    QuickOptionsCard(
        section = QuickOptionsSection.Content,
        rows =
            listOf(
                QuickOptionRowSpec(
                    label = stringResource(R.string.quick_options_carousel_name),
                    icon = Icons.Filled.TextFields,
                    control =
                        QuickOptionControl.SegmentedText(
                            options =
                                listOf(
                                    QuickOptionSegment(
                                        value = CarouselNameDisplay.Title,
                                        label = stringResource(R.string.carousel_name_display_title),
                                    ),
                                    QuickOptionSegment(
                                        value = CarouselNameDisplay.Logo,
                                        label = stringResource(R.string.carousel_name_display_logo),
                                    ),
                                ),
                            selected = state.nameDisplay,
                            onSelected = callbacks.onNameDisplayChanged,
                        ),
                ),
                carouselTitleStyleRow(state, callbacks),
                QuickOptionRowSpec(
                    label = stringResource(R.string.carousel_logo_size),
                    icon = Icons.Filled.ZoomIn,
                    control =
                        QuickOptionControl.SegmentedText(
                            options =
                                listOf(
                                    QuickOptionSegment(
                                        value = true,
                                        label = stringResource(R.string.carousel_logo_balanced),
                                    ),
                                    QuickOptionSegment(
                                        value = false,
                                        label = stringResource(R.string.carousel_logo_large),
                                    ),
                                ),
                            selected = state.balancedLogo,
                            onSelected = callbacks.onBalancedLogoChanged,
                        ),
                ),
                QuickOptionRowSpec(
                    label = stringResource(R.string.carousel_achievements),
                    icon = Icons.Filled.EmojiEvents,
                    control =
                        QuickOptionControl.Switch(
                            checked = state.showAchievements,
                            onCheckedChange = callbacks.onShowAchievementsChanged,
                        ),
                ),
            ),
    )

/**
 * Title style row with Card and Plain segments, built as a separate function. The content card
 * includes it whatever the name display or title position is, so it stays listed even when the
 * title is hidden.
 */
@Composable
private fun carouselTitleStyleRow(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): QuickOptionRowSpec =
    QuickOptionRowSpec(
        label = stringResource(R.string.quick_options_carousel_title_style),
        icon = Icons.Filled.Crop169,
        control =
            QuickOptionControl.SegmentedText(
                options =
                    listOf(
                        QuickOptionSegment(
                            value = CarouselTitleStyle.Card,
                            label = stringResource(R.string.carousel_title_style_card),
                        ),
                        QuickOptionSegment(
                            value = CarouselTitleStyle.Plain,
                            label = stringResource(R.string.carousel_title_style_plain),
                        ),
                    ),
                selected = state.titleStyle,
                onSelected = callbacks.onTitleStyleChanged,
            ),
        accent = QuickOptionAccent.Tertiary,
    )

/**
 * Appearance and motion card with four rows: the focus outline switch, the readability shading
 * switch, the shading strength choice, and the focused card animation switch. The strength row is
 * always listed, but its enabled flag follows titleReadabilityShadingEnabled. Turning shading off
 * therefore keeps the row and its selected strength. The strength row offers four segments, Subtle
 * to Solid, and uses the two line layout. The two shading rows share the Gradient icon and the
 * secondary accent.
 */
@Composable
private fun carouselAppearanceMotionCard(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): QuickOptionsCard =
    QuickOptionsCard(
        section = QuickOptionsSection.AppearanceMotion,
        rows =
            listOf(
                QuickOptionRowSpec(
                    label = stringResource(R.string.quick_options_focus_outline),
                    icon = Icons.Filled.CropSquare,
                    control =
                        QuickOptionControl.Switch(
                            checked = state.showCardOutline,
                            onCheckedChange = callbacks.onShowCardOutlineChanged,
                        ),
                ),
                QuickOptionRowSpec(
                    label = stringResource(R.string.list_title_readability_shading),
                    icon = Icons.Filled.Gradient,
                    control =
                        QuickOptionControl.Switch(
                            checked = state.titleReadabilityShadingEnabled,
                            onCheckedChange = callbacks.onTitleReadabilityShadingEnabledChanged,
                        ),
                    accent = QuickOptionAccent.Secondary,
                ),
                QuickOptionRowSpec(
                    label = stringResource(R.string.list_title_shading_strength_label),
                    icon = Icons.Filled.Gradient,
                    control =
                        QuickOptionControl.SegmentedText(
                            options =
                                listOf(
                                    QuickOptionSegment(
                                        value = SlideScrimStrength.Subtle,
                                        label = stringResource(R.string.shadow_strength_subtle),
                                    ),
                                    QuickOptionSegment(
                                        value = SlideScrimStrength.Medium,
                                        label = stringResource(R.string.shadow_strength_medium),
                                    ),
                                    QuickOptionSegment(
                                        value = SlideScrimStrength.Strong,
                                        label = stringResource(R.string.shadow_strength_strong),
                                    ),
                                    QuickOptionSegment(
                                        value = SlideScrimStrength.Solid,
                                        label = stringResource(R.string.shadow_strength_solid),
                                    ),
                                ),
                            selected = state.titleReadabilityShadingStrength,
                            onSelected = callbacks.onTitleReadabilityShadingStrengthChanged,
                        ),
                    enabled = state.titleReadabilityShadingEnabled,
                    accent = QuickOptionAccent.Secondary,
                    layout = QuickOptionRowLayout.TwoLine,
                ),
                QuickOptionRowSpec(
                    label = stringResource(R.string.quick_options_animate_focused_card),
                    icon = Icons.Filled.Animation,
                    control =
                        QuickOptionControl.Switch(
                            checked = state.animateActiveCard,
                            onCheckedChange = callbacks.onAnimateActiveCardChanged,
                        ),
                    accent = QuickOptionAccent.Tertiary,
                ),
            ),
    )

/**
 * Height slider over the ratio 0.50 to 1.00 in steps of 0.05, which gives eleven stops. The value
 * text is the ratio as a whole percent, formatted through settings_percent_value: a ratio of 0.5
 * gives 50 and 0.75 gives 75. The slider's Float goes straight to onRatioChanged with no rounding
 * here.
 */
@Composable
private fun carouselHeightRow(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): QuickOptionRowSpec =
    QuickOptionRowSpec(
        label = stringResource(R.string.quick_options_carousel_height),
        icon = Icons.Filled.Height,
        control =
            QuickOptionControl.Slider(
                value = state.currentRatio,
                range = 0.50f..1.00f,
                step = 0.05f,
                valueText =
                    stringResource(
                        R.string.settings_percent_value,
                        (state.currentRatio * PERCENT_PER_RATIO).toInt(),
                    ),
                onValueChange = callbacks.onRatioChanged,
            ),
    )

/**
 * Focus scale slider from 1.0 to 2.0 in steps of 0.1, which also gives eleven stops. Its value
 * text comes from carouselFocusScaleLabel formatted into settings_scale_value. The slider's Float
 * goes straight to onFocusScaleChanged.
 */
@Composable
private fun carouselFocusScaleRow(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): QuickOptionRowSpec =
    QuickOptionRowSpec(
        label = stringResource(R.string.quick_options_carousel_focus_scale),
        icon = Icons.Filled.ZoomIn,
        control =
            QuickOptionControl.Slider(
                value = state.focusScale,
                range = 1.0f..2.0f,
                step = 0.1f,
                valueText =
                    stringResource(
                        R.string.settings_scale_value,
                        carouselFocusScaleLabel(state.focusScale),
                    ),
                onValueChange = callbacks.onFocusScaleChanged,
            ),
        accent = QuickOptionAccent.Secondary,
    )

/**
 * Offers where the title is anchored, near the cover or at the screen edge. It returns a list so
 * the layout card can append it with + after the title position row, whether or not a row is
 * produced.
 */
@Composable
private fun carouselTitleAnchorRow(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): List<QuickOptionRowSpec> =
    if (state.titlePosition == CarouselTitlePosition.Hidden) {
        // A hidden title has no anchor to choose, so no row is added. Nothing here changes
        // titleAnchor, so the value the caller holds is shown again when the title comes back.
        emptyList()
    } else {
        // NearCover is listed before ScreenEdge. The highlighted segment follows
        // state.titleAnchor, and a tap sends the chosen anchor to onTitleAnchorChanged.
        listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.quick_options_carousel_title_anchor),
                icon = Icons.Filled.VerticalAlignCenter,
                control =
                    QuickOptionControl.SegmentedText(
                        options =
                            listOf(
                                QuickOptionSegment(
                                    value = CarouselTitleAnchor.NearCover,
                                    label = stringResource(R.string.carousel_title_anchor_near_cover),
                                ),
                                QuickOptionSegment(
                                    value = CarouselTitleAnchor.ScreenEdge,
                                    label = stringResource(R.string.carousel_title_anchor_screen_edge),
                                ),
                            ),
                        selected = state.titleAnchor,
                        onSelected = callbacks.onTitleAnchorChanged,
                    ),
                accent = QuickOptionAccent.Tertiary,
            ),
        )
    }

/**
 * Chooses whether the name or the details come first, stored as metadataFirst. It uses the same
 * hidden title check as the anchor row, so the two rows appear and disappear together. It is
 * appended after the anchor row.
 */
@Composable
private fun carouselContentOrderRow(
    state: CarouselQuickOptionsState,
    callbacks: CarouselQuickOptionsCallbacks,
): List<QuickOptionRowSpec> =
    if (state.titlePosition == CarouselTitlePosition.Hidden) {
        // With the title hidden, the order of name and details is not offered. metadataFirst keeps
        // whatever value the caller holds.
        emptyList()
    } else {
        // false means the name comes first and true means the details come first, matching the
        // false default of metadataFirst in CarouselSettingsPopup. This row uses the two line
        // layout and, unlike the rows around it, sets no accent.
        listOf(
            QuickOptionRowSpec(
                label = stringResource(R.string.carousel_content_order),
                icon = Icons.Filled.Title,
                control =
                    QuickOptionControl.SegmentedText(
                        options =
                            listOf(
                                QuickOptionSegment(
                                    value = false,
                                    label = stringResource(R.string.carousel_name_first),
                                ),
                                QuickOptionSegment(
                                    value = true,
                                    label = stringResource(R.string.carousel_details_first),
                                ),
                            ),
                        selected = state.metadataFirst,
                        onSelected = callbacks.onMetadataFirstChanged,
                    ),
                layout = QuickOptionRowLayout.TwoLine,
            ),
        )
    }
