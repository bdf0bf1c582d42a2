/*
 * Builds and lays out the gamepad action bar shown at the bottom of the home screen.
 * rememberDefaultGamepadActions turns callbacks and button bindings into a pair of left and right
 * GamepadAction lists. GamepadActionBar chooses between a stacked layout and a measured landscape
 * layout, wraps the content in a glass strip, and, when sticky, pads for the navigation bar and
 * swallows touches. ActionBarContent sends the lists to left, right and center zones, which render
 * GamepadActionItem chips that play an optional sound before running their callback. In landscape,
 * a SubcomposeLayout measures all three zones together to decide whether the center shares the
 * side row or gets its own row above it.
 */
package com.obnelia.launcher.ui.home

import android.content.res.Configuration
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.ViewCarousel
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.ui.components.ControllerPromptContent
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeGlassStrip
import kotlin.math.max

/**
 * Alpha applied to the content color for hint text, icons and prompts, so hints draw slightly
 * dimmer than labels.
 */
private const val STATUS_BAR_CONTENT_ALPHA = 0.9f
/**
 * Horizontal padding used only inside ActionBarZoneContainer.
 */
private val ACTION_BAR_ZONE_HORIZONTAL_PADDING = 10.dp
/**
 * Spacing between the hint, icon and label inside a single chip.
 */
private val ACTION_BAR_INTRA_CHIP_GAP = 6.dp
/**
 * Gap between neighbouring chips in a zone; the landscape layout also passes it to the single-row
 * fit check.
 */
private val ACTION_BAR_INTER_ACTION_GAP = 8.dp
/**
 * Shared fixed height for action chips and zone containers, so both line up in the same row.
 */
private val ACTION_BAR_CHIP_HEIGHT = 32.dp

/**
 * Returns (left, right) action lists. Left order is swap, view mode, leftExtraAction, then
 * rightExtraAction. Right order is search, app drawer, then settings. The app drawer and settings
 * entries are always present, so the right list never has fewer than two entries. Every built-in
 * action has an empty label, so each one shows only its icon.
 */
@Composable
fun rememberDefaultGamepadActions(
    onToggleSettings: () -> Unit,
    onOpenFavorites: () -> Unit,
    onToggleAppDrawer: () -> Unit,
    settingsBinding: LauncherButtonBinding = LauncherButtonBinding.Start,
    appDrawerBinding: LauncherButtonBinding? = LauncherButtonBinding.Y,
    viewMode: GameViewMode? = null,
    onViewModeClick: (() -> Unit)? = null,
    onViewModeLongClick: (() -> Unit)? = null,
    viewModeAction: GamepadAction? = null,
    /** Optional extra action on the left side, after the view mode action. */
    leftExtraAction: GamepadAction? = null,
    /** Optional extra action appended to the left side after [leftExtraAction]. */
    rightExtraAction: GamepadAction? = null,
    /** Shows the swap screens action when [onSwapScreens] is also set. */
    swapScreensEnabled: Boolean = false,
    onSwapScreens: (() -> Unit)? = null,
    swapLabel: Int = R.string.action_swap_screens,
    onSearch: (() -> Unit)? = null,
    searchBinding: LauncherButtonBinding? = null,
): Pair<List<GamepadAction>, List<GamepadAction>> {
    val leftActions = buildList {
        // Swap appears only when the flag is true and a callback is set. With clickSound null it
        // plays no sound on click.
        if (swapScreensEnabled && onSwapScreens != null) {
            add(
                GamepadAction(
                    label = "",
                    key = "swap",
                    hint = null,
                    icon = {
                        Icon(
                            imageVector = Icons.Filled.SwapHoriz,
                            contentDescription = stringResource(swapLabel),
                            modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
                        )
                    },
                    onClick = onSwapScreens,
                    clickSound = null,
                ),
            )
        }
        // A caller-supplied viewModeAction wins outright; viewMode, onViewModeClick and
        // onViewModeLongClick are then ignored.
        if (viewModeAction != null) {
            add(viewModeAction)
        } else if (onViewModeClick != null) {
            // Falls back to the carousel icon when no view mode is given.
            val icon = viewMode?.icon() ?: Icons.Filled.ViewCarousel
            add(
                GamepadAction(
                    label = "",
                    key = "viewMode",
                    hint = null,
                    icon = {
                        Icon(
                            imageVector = icon,
                            contentDescription = stringResource(R.string.game_view_mode_action),
                            modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
                        )
                    },
                    onClick = onViewModeClick,
                    onLongClick = onViewModeLongClick,
                ),
            )
        }
        // Both extras go into the left list, rightExtraAction included, in this order.
        leftExtraAction?.let { add(it) }
        rightExtraAction?.let { add(it) }
    }

    val rightActions = buildList {
        // Search is added only with a callback. It gets a controller prompt only when
        // searchBinding is non-null.
        if (onSearch != null) {
            add(
                GamepadAction(
                    label = "",
                    key = "search",
                    icon = {
                        Icon(
                            imageVector = Icons.Filled.Search,
                            contentDescription = null,
                            modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
                        )
                    },
                    hintPrompt = searchBinding?.let { controllerPromptFor(it.keyCode) },
                    onClick = onSearch,
                ),
            )
        }
        // The app drawer is always added. A null appDrawerBinding leaves it with no prompt, so it
        // shows no hint.
        add(
            GamepadAction(
                label = "",
                key = "appDrawer",
                icon = {
                    Icon(
                        imageVector = Icons.Filled.Apps,
                        contentDescription = null,
                        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
                    )
                },
                hintPrompt = appDrawerBinding?.let { controllerPromptFor(it.keyCode) },
                onClick = onToggleAppDrawer,
            ),
        )
        // Settings always gets a prompt, because settingsBinding is non-nullable. It is the only
        // built-in action with a click sound.
        add(
            GamepadAction(
                label = "",
                key = "settings",
                icon = {
                    Icon(
                        imageVector = Icons.Filled.Settings,
                        contentDescription = null,
                        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
                    )
                },
                hintPrompt = controllerPromptFor(settingsBinding.keyCode),
                onClick = onToggleSettings,
                clickSound = SoundEvent.Settings,
            ),
        )
    }

    // first is the left list, second is the right list.
    return leftActions to rightActions
}

/**
 * Lays out left, center and right zones in one pass. Zones are measured with their minimum sizes
 * dropped to zero, so each can be narrower than the bar.
 */
@Composable
private fun MeasuredLandscapeActionBar(
    modifier: Modifier,
    left: @Composable () -> Unit,
    right: @Composable () -> Unit,
    center: @Composable () -> Unit,
) {
    SubcomposeLayout(modifier = modifier) { constraints ->
        val slotConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        // The left and right zones may each measure up to the full bar width.
        val leftPlaceables = subcompose(ActionBarSlot.Left, left).map { it.measure(slotConstraints) }
        val rightPlaceables = subcompose(ActionBarSlot.Right, right).map { it.measure(slotConstraints) }
        val centerPlaceables =
            subcompose(ActionBarSlot.Center, center).map {
                // The center zone is capped at half the bar width, e.g. 1200px wide gives a 600px
                // maximum.
                it.measure(
                    slotConstraints.copy(maxWidth = (constraints.maxWidth * 0.5f).toInt()),
                )
            }

        // Zone width is its widest placeable, or 0 when the zone emits nothing.
        val leftW = leftPlaceables.maxOfOrNull { it.width } ?: 0
        val rightW = rightPlaceables.maxOfOrNull { it.width } ?: 0
        val centerW = centerPlaceables.maxOfOrNull { it.width } ?: 0
        // The side row is as tall as the taller of the left and right zones.
        val sideRowH = max(
            leftPlaceables.maxOfOrNull { it.height } ?: 0,
            rightPlaceables.maxOfOrNull { it.height } ?: 0,
        )
        val centerH = centerPlaceables.maxOfOrNull { it.height } ?: 0

        // Vertical padding in pixels, added above and below each row that is shown.
        val vertical = HomeLayoutDefaults.bottomBarPaddingVertical.roundToPx()
        // Decides from the three zone widths and the gap whether the center fits between the side
        // zones on one row.
        val fitSingleRow =
            actionBarSingleRowFits(
                barWidth = constraints.maxWidth,
                leftWidth = leftW,
                rightWidth = rightW,
                centerWidth = centerW,
                gap = ACTION_BAR_INTER_ACTION_GAP.roundToPx())

        // The center gets its own row only when it does not fit and has height. E.g. centerH 40px
        // and vertical 8px give 40 + 16 = 56px.
        val centerRowH = if (fitSingleRow || centerH == 0) 0 else centerH + vertical * 2
        // When sharing a row, the row must be tall enough for the center as well.
        val sideRowH2 = if (fitSingleRow) max(sideRowH, centerH) else sideRowH
        // E.g. vertical 8, sideRowH 32, centerH 40: two rows give 56 + 32 + 16 = 104px; one row
        // gives 0 + 40 + 16 = 56px.
        val barH = centerRowH + sideRowH2 + vertical * 2

        // The bar always takes the maximum width offered, so the right zone can be pinned to the
        // far edge.
        layout(constraints.maxWidth, barH) {
            // The side row starts below the center row, if there is one, plus its top padding.
            val sideTop = centerRowH + vertical
            // Left children sit at the start edge and are centered vertically in the side row.
            // placeRelative mirrors the positions in right-to-left layouts.
            leftPlaceables.forEach { p ->
                p.placeRelative(0, sideTop + (sideRowH2 - p.height) / 2)
            }
            // Right children are flush with the end edge.
            rightPlaceables.forEach { p ->
                p.placeRelative(constraints.maxWidth - p.width, sideTop + (sideRowH2 - p.height) / 2)
            }
            centerPlaceables.forEach { p ->
                if (fitSingleRow) {
                    // On a single row the center is centered both horizontally and vertically
                    // within the side row.
                    p.placeRelative((constraints.maxWidth - p.width) / 2, sideTop + (sideRowH2 - p.height) / 2)
                } else {
                    // On two rows the center sits at the top, below one padding.
                    p.placeRelative((constraints.maxWidth - p.width) / 2, vertical)
                }
            }
        }
    }
}

/**
 * Public entry point. It picks the layout from orientation, width and allowStackedLayout, then
 * renders the bar inside the glass strip.
 */
@Composable
fun GamepadActionBar(
    leftActions: List<GamepadAction> = emptyList(),
    rightActions: List<GamepadAction> = emptyList(),
    centerSlot: ActionBarCenterSlot? = null,
    stickyToBottom: Boolean = false,
    modifier: Modifier = Modifier,
    onViewModeButtonPositioned: ((IntOffset) -> Unit)? = null,
    /** When true, narrow landscape widths use stacked layout (no measurement pass). */
    allowStackedLayout: Boolean = false,
) {
    val soundManager = LocalSoundManager.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Portrait always stacks. Landscape stacks only when allowed and narrower than 720dp;
    // otherwise the measured landscape layout is used.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    val isNarrowLandscape = !isPortrait && configuration.screenWidthDp < 720
    val useStackedLayout = isPortrait || (allowStackedLayout && isNarrowLandscape)
    // Text hints are hidden on compact size classes. GamepadActionItem still shows them on chips
    // that have no icon.
    val showTextHints = !currentScreenSizeClass().isCompact
    val navigationBars = WindowInsets.navigationBars
    // Only used when stickyToBottom is true.
    val bottomSystemInset =
        remember(density, navigationBars.getBottom(density)) {
            // The inset is converted once per density and raw inset value.
            with(density) {
                navigationBars.getBottom(this).toDp()
            }
        }

    // A sticky bar stretches full width and lifts above the navigation bar. Otherwise the caller's
    // modifier is used unchanged.
    val rowModifier =
        if (stickyToBottom) {
            modifier
                .fillMaxWidth()
                .padding(bottom = bottomSystemInset)
        } else {
            modifier
        }

    LauncherChromeGlassStrip(role = ChromeSurfaceRole.Chrome) { glassModifier ->
        if (stickyToBottom) {
            // The outer Box carries the inset padding, so the glass and the touch blocking below
            // apply only to the content row above the inset.
            Box(
                modifier = rowModifier,
            ) {
                ActionBarContent(
                    useStackedLayout = useStackedLayout,
                    centerSlot = centerSlot,
                    leftActions = leftActions,
                    onViewModeButtonPositioned = onViewModeButtonPositioned,
                    soundManager = soundManager,
                    showTextHints = showTextHints,
                    rightActions = rightActions,
                    rowModifier =
                        Modifier
                            .fillMaxWidth()
                            .pointerInput(Unit) {
                                // Keeps touches on the bar from reaching content behind it.
                                awaitPointerEventScope {
                                    // Runs until the pointer-input coroutine is cancelled,
                                    // consuming every change of every event.
                                    while (true) {
                                        awaitPointerEvent().changes.forEach { it.consume() }
                                    }
                                }
                            }
                            .then(glassModifier),
                )
            }
        } else {
            // The non-sticky bar applies the glass modifier directly and does not consume touches.
            ActionBarContent(
                useStackedLayout = useStackedLayout,
                centerSlot = centerSlot,
                leftActions = leftActions,
                onViewModeButtonPositioned = onViewModeButtonPositioned,
                soundManager = soundManager,
                showTextHints = showTextHints,
                rightActions = rightActions,
                rowModifier = rowModifier.then(glassModifier),
            )
        }
    }
}

/**
 * Routes the action lists to either the stacked Column or the measured landscape layout. The
 * stacked layout adds its own vertical padding to each row.
 */
@Composable
private fun ActionBarContent(
    useStackedLayout: Boolean,
    centerSlot: ActionBarCenterSlot?,
    leftActions: List<GamepadAction>,
    onViewModeButtonPositioned: ((IntOffset) -> Unit)?,
    soundManager: SoundManager,
    showTextHints: Boolean,
    rightActions: List<GamepadAction>,
    rowModifier: Modifier,
) {
    // Stacked: the center gets a full-width row on top, and the left and right zones share the row
    // below.
    if (useStackedLayout) {
        Column(
            modifier = rowModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The center row is omitted when there is no slot. The landscape path, by contrast,
            // always composes CenterZone, even with null.
            if (centerSlot != null) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = HomeLayoutDefaults.bottomBarPaddingVertical),
                    contentAlignment = Alignment.Center,
                ) {
                    CenterZone(centerSlot)
                }
            }
            // SpaceBetween pushes the left zone to the start and the right zone to the end.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = HomeLayoutDefaults.bottomBarPaddingVertical),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LeftActionsZone(leftActions, onViewModeButtonPositioned, soundManager, showTextHints)
                RightActionsZone(rightActions, soundManager, showTextHints)
            }
        }
    } else {
        // Each zone is passed as a lambda so the SubcomposeLayout can subcompose and measure them
        // separately.
        MeasuredLandscapeActionBar(
            modifier = rowModifier,
            left = { LeftActionsZone(leftActions, onViewModeButtonPositioned, soundManager, showTextHints) },
            right = { RightActionsZone(rightActions, soundManager, showTextHints) },
            center = { CenterZone(centerSlot) },
        )
    }
}

/**
 * The left zone shows labels as well as icons. Its gap goes on the end side of each chip.
 */
@Composable
private fun LeftActionsZone(
    actions: List<GamepadAction>,
    onViewModeButtonPositioned: ((IntOffset) -> Unit)?,
    soundManager: SoundManager,
    showTextHints: Boolean,
) {
    AnimatedActionChipRow(
        actions = actions,
        gap = ACTION_BAR_INTER_ACTION_GAP,
        gapSide = ActionChipGapSide.End,
    ) { action, enabled ->
        val positionModifier =
            if (onViewModeButtonPositioned != null && action.key == "viewMode") {
                // Attached only to the "viewMode" chip when a callback exists. It reports a root
                // position each time the chip is globally positioned, truncating floats with
                // toInt.
                Modifier.onGloballyPositioned { coordinates ->
                    val position = coordinates.positionInRoot()
                    onViewModeButtonPositioned(IntOffset(position.x.toInt(), position.y.toInt()))
                }
            } else {
                Modifier
            }
        GamepadActionItem(
            action = action,
            soundManager = soundManager,
            showLabel = true,
            enabled = enabled,
            showHint = showTextHints,
            modifier = positionModifier,
        )
    }
}

/**
 * The right zone passes showLabel false, so its chips show icons and hints but never labels. Its
 * gap goes on the start side of each chip.
 */
@Composable
private fun RightActionsZone(
    actions: List<GamepadAction>,
    soundManager: SoundManager,
    showTextHints: Boolean,
) {
    AnimatedActionChipRow(
        actions = actions,
        gap = ACTION_BAR_INTER_ACTION_GAP,
        gapSide = ActionChipGapSide.Start,
    ) { action, enabled ->
        GamepadActionItem(
            action = action,
            soundManager = soundManager,
            showLabel = false,
            enabled = enabled,
            showHint = showTextHints,
        )
    }
}

/**
 * Passes the slot's key and content through, or nulls when there is no slot.
 */
@Composable
private fun CenterZone(centerSlot: ActionBarCenterSlot?) {
    AnimatedActionBarCenter(
        contentKey = centerSlot?.key,
        content = centerSlot?.content,
    )
}

/**
 * Renders one action as a fixed-height chip with an optional hint, then the icon and label. Clicks
 * go through combinedClickable with no ripple. The chip is made non-focusable, so it does not take
 * focus.
 */
@Composable
fun GamepadActionItem(
    action: GamepadAction,
    soundManager: SoundManager,
    showLabel: Boolean,
    enabled: Boolean = true,
    showHint: Boolean = !currentScreenSizeClass().isCompact,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Counts as having an icon when it has an icon or a visible, non-empty label.
    val hasIcon = action.icon != null || (showLabel && action.label.isNotEmpty())
    // A hint needs hint data, plus either showHint or no icon. That way an icon-less chip still
    // shows something. E.g. a compact screen with an icon hides the hint.
    val hasHint =
        (action.hint != null || action.hintPrompt != null || action.hintIcon != null) &&
            (showHint || !hasIcon)
    val chipHeightModifier = Modifier.height(ACTION_BAR_CHIP_HEIGHT)

    // The chip surface is always drawn as enabled; only the clickable's enabled flag turns click
    // handling off.
    LauncherChromeChip(
        role = ChromeSurfaceRole.Chrome,
        enabled = true,
        modifier =
            modifier
                .then(chipHeightModifier)
                .combinedClickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    role = Role.Button,
                    onLongClick =
                        action.onLongClick?.let { longClick ->
                            {
                                // A long press plays the same click sound as a tap. When
                                // action.onLongClick is null, no long-click handler is installed.
                                action.clickSound?.let { soundManager.play(it) }
                                longClick()
                            }
                        },
                    onClick = {
                        action.clickSound?.let { soundManager.play(it) }
                        action.onClick()
                    },
                ).focusable(false),
    ) {
        val contentColor = LocalContentColor.current
        // Hints use the current content color at reduced alpha, while labels keep the full color.
        val hintColor = contentColor.copy(alpha = STATUS_BAR_CONTENT_ALPHA)
        Row(
            modifier =
                Modifier.padding(
                    horizontal = HomeLayoutDefaults.actionButtonPaddingHorizontal,
                    vertical = HomeLayoutDefaults.actionButtonPaddingVertical,
                ),
            horizontalArrangement = Arrangement.spacedBy(ACTION_BAR_INTRA_CHIP_GAP),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (hasHint) {
                // Only one hint is drawn, by priority: hintIcon, then hintPrompt, then text.
                when {
                    action.hintIcon != null -> {
                        Icon(
                            imageVector = action.hintIcon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = hintColor,
                        )
                    }
                    action.hintPrompt != null -> {
                        ControllerPromptContent(
                            prompt = action.hintPrompt,
                            color = hintColor,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    else -> {
                        // Reached only when hasHint is true and hintIcon and hintPrompt are null,
                        // so hint is non-null here.
                        Text(
                            text = action.hint!!,
                            color = hintColor,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            if (hasIcon) {
                // This may draw nothing when hasIcon came only from the label.
                action.icon?.invoke()
                // The label is shown only when the caller asked for labels and it is not empty.
                if (showLabel && action.label.isNotEmpty()) {
                    Text(
                        text = action.label,
                        color = contentColor,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Draws a non-clickable chip with the same height and surface role as the action chips. Its
 * content is aligned inside the horizontal padding.
 */
@Composable
internal fun ActionBarZoneContainer(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.CenterStart,
    content: @Composable BoxScope.() -> Unit,
) {
    LauncherChromeChip(
        role = ChromeSurfaceRole.Chrome,
        modifier = modifier.then(Modifier.height(ACTION_BAR_CHIP_HEIGHT)),
        enabled = true,
    ) {
        Box(
            modifier =
                Modifier.padding(
                    horizontal = ACTION_BAR_ZONE_HORIZONTAL_PADDING,
                ),
            contentAlignment = alignment,
        ) {
            content()
        }
    }
}
