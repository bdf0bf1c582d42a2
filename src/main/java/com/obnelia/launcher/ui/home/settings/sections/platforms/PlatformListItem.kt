/*
 * Renders one settings row for a platform: its name, a details line and a rail of icon buttons for
 * edit, refresh, visibility and reorder. PlatformListItem decides which actions are in the rail
 * and creates a FocusRequester for each action. It asks PlatformActionRailPolicy for left and
 * right neighbours and passes the resolved requesters to one of three layouts, chosen by
 * orientation and by the width available. Each button applies its neighbours through
 * platformActionFocusNavigation, so left and right focus moves follow the rail. A row-level
 * preview key handler sends grab-owned keys to the reorder callbacks while the row is grabbed, and
 * a one-shot effect moves focus back to Edit on request.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.SystemCollections
import com.obnelia.launcher.ui.home.reorder.PlatformReorderLogic
import com.obnelia.launcher.ui.home.settings.LocalSettingsNavEscapeFocusRequester
import com.obnelia.launcher.ui.modifiers.bringIntoViewOnChildFocus
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus

// Width below which landscape rows use the compact two-line layout.
internal val CompactLandscapeItemMaxWidth = 560.dp

/**
 * Builds the action rail and the focus configuration once per composition and shares them with
 * whichever layout is shown. The rail is built in the order Edit, Refresh, Visibility, Reorder,
 * which is the order the layouts draw the buttons, so the policy's neighbours match what is on
 * screen. The caller owns requestRestorePlatformFocus and should set it back to false from
 * onRestorePlatformFocusHandled. If it stays true, a later request does not change the effect key
 * and nothing runs.
 */
@Composable
fun PlatformListItem(
    platform: PlatformWithDetails,
    count: Int = 0,
    position: Int = 0,
    onEdit: () -> Unit = {},
    onRefresh: () -> Unit = {},
    isRefreshing: Boolean = false,
    showRefresh: Boolean = true,
    /**
     * When non-null, shows the drag handle and intercepts grab-owned keys
     * while the row is grabbed.
     */
    reorder: PlatformRowReorder? = null,
    showVisibility: Boolean = false,
    isItemVisible: Boolean = true,
    onToggleVisibility: () -> Unit = {},
    requestRestorePlatformFocus: Boolean = false,
    onRestorePlatformFocusHandled: () -> Unit = {},
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    // Orientation alone picks the portrait layout. In landscape, the measured width further down
    // picks between the compact and full layouts.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    // System-populated rows use a denser spacing than user platforms.
    val verticalPadding =
        if (SystemCollections.isSystemCollection(platform.platform.id)) {
            8.dp
        } else {
            12.dp
        }

    // Action-button target size and glyph size.
    val buttonSize = 36.dp
    val iconSize = 20.dp

    // These requesters are remembered so each keeps its identity across recompositions. All four
    // are created even when their action is absent, so every layout can pass a non-null requester
    // to its buttons.
    val editFocusRequester = remember { FocusRequester() }
    val refreshFocusRequester = remember { FocusRequester() }
    val visibilityFocusRequester = remember { FocusRequester() }
    val reorderFocusRequester = remember { FocusRequester() }
    val actionNodes =
        buildList {
            // Edit is always in the rail and always first, which is why focus restoration targets
            // it.
            add(PlatformActionFocusNode(PlatformAction.Edit, editFocusRequester))
            // Refresh joins the rail only in landscape and only while not refreshing. Portrait
            // never draws it, and while refreshing the button is disabled.
            if (showRefresh && !isPortrait && !isRefreshing) {
                add(PlatformActionFocusNode(PlatformAction.Refresh, refreshFocusRequester))
            }
            // Visibility and Reorder join under the same conditions the layouts use to draw their
            // buttons, so a rail entry always has a button behind it.
            if (showVisibility) {
                add(PlatformActionFocusNode(PlatformAction.Visibility, visibilityFocusRequester))
            }
            if (reorder != null) {
                add(PlatformActionFocusNode(PlatformAction.Reorder, reorderFocusRequester))
            }
        }
    // Only actions in the rail become keys here. Sibling left targets use getValue, so the policy
    // must name only actions from the list it was given, or this lookup throws.
    val platformActionRequesters = actionNodes.associate { node -> node.action to node.focusRequester }
    // The policy sees only the ordered actions and returns, for each one, where left and right
    // focus should go.
    val actionTargets = PlatformActionRailPolicy.build(actionNodes.map { it.action })
    val settingsNavEscapeFocusRequester = LocalSettingsNavEscapeFocusRequester.current
    // A Sibling target resolves to that action's requester. A Parent target resolves to the
    // settings navigation escape requester from the composition local, which may be null.
    val actionLeftFocusRequesters =
        actionTargets.leftTargets.mapNotNull { (action, target) ->
            val requester =
                when (target) {
                    PlatformActionLeftTarget.Parent -> settingsNavEscapeFocusRequester
                    is PlatformActionLeftTarget.Sibling -> platformActionRequesters.getValue(target.action)
                }
            // A null requester drops the pair from the map, so that action keeps the default left
            // focus search.
            requester?.let { action to it }
        }.toMap()
    // Every key the policy returns for the right side is kept. A null target, or an action with no
    // requester, gives a null value, which leaves that button's right move to the default search.
    val actionRightFocusRequesters =
        actionTargets.rightTargets.mapValues { (_, target) ->
            target?.let { platformActionRequesters[it] }
        }
    // Bundles the requesters and neighbour maps so all three layouts read the same focus setup. An
    // action with no map entry gets null neighbours when a layout looks it up.
    val actionFocusConfig =
        PlatformActionFocusConfig(
            editFocusRequester = editFocusRequester,
            refreshFocusRequester = refreshFocusRequester,
            visibilityFocusRequester = visibilityFocusRequester,
            reorderFocusRequester = reorderFocusRequester,
            leftTargets = actionLeftFocusRequesters,
            rightTargets = actionRightFocusRequesters,
        )

    // Keyed on the flag, so the effect restarts each time it changes. When the flag is false the
    // effect returns at once.
    LaunchedEffect(requestRestorePlatformFocus) {
        if (!requestRestorePlatformFocus) return@LaunchedEffect
        // Wait one frame so the row is laid out before focusing Edit.
        withFrameNanos {}
        // requestFocus can throw when Edit's requester is not yet attached to a focus target.
        // runCatching swallows that, so a failed restore never crashes the row.
        runCatching {
            actionFocusConfig.editFocusRequester.requestFocus()
        }
        // Runs after the focus attempt whether or not it succeeded, so the caller can always clear
        // its flag.
        onRestorePlatformFocusHandled()
    }

    // A preview handler sees the key before the focused button does. This lets a grabbed row claim
    // movement keys ahead of normal focus navigation.
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Section,
        modifier = modifier
            .fillMaxWidth()
            .bringIntoViewOnChildFocus()
            // While grabbed, only keys owned by the grab are consumed; every
            // other key remains unconsumed.
            .onPreviewKeyEvent { keyEvent ->
                val key = keyEvent.key.nativeKeyCode
                // All three checks must hold. With no reorder, no active grab, or a key that
                // PlatformReorderLogic does not own, the event passes through untouched.
                if (reorder != null && reorder.isGrabbed && PlatformReorderLogic.isGrabOwnedKey(key)) {
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        // On KeyDown the reorder callback decides whether the key is consumed, and
                        // its Boolean becomes the handler's result.
                        reorder.onGrabbedKeyDown(key)
                    } else {
                        // A grabbed key remains claimed through its matching
                        // KeyUp; it must never fall through as normal input.
                        true
                    }
                } else {
                    // Returning false lets the event continue to the children and to normal focus
                    // handling.
                    false
                }
            },
        shape = RoundedCornerShape(12.dp),
    ) {
        // Portrait always uses the stacked layout, whatever width is available.
        if (isPortrait) {
            PortraitLayout(
                details = platform,
                count = count,
                position = position,
                verticalPadding = verticalPadding,
                buttonSize = buttonSize,
                iconSize = iconSize,
                onEdit = onEdit,
                showVisibility = showVisibility,
                isItemVisible = isItemVisible,
                onToggleVisibility = onToggleVisibility,
                reorder = reorder,
                soundManager = soundManager,
                focusConfig = actionFocusConfig,
            )
        } else {
            // BoxWithConstraints exposes the width the surface actually gives this row, so the
            // choice follows the row's slot rather than the screen size.
            BoxWithConstraints {
                // For example, a 480dp slot is under 560dp and gets the two-line layout, while a
                // 600dp slot gets the single row. A slot of exactly 560dp is not less than the
                // limit, so it also gets the single row.
                if (maxWidth < CompactLandscapeItemMaxWidth) {
                    CompactLandscapeLayout(
                        details = platform,
                        count = count,
                        position = position,
                        verticalPadding = verticalPadding,
                        buttonSize = buttonSize,
                        iconSize = iconSize,
                        onEdit = onEdit,
                        showRefresh = showRefresh,
                        onRefresh = onRefresh,
                        isRefreshing = isRefreshing,
                        showVisibility = showVisibility,
                        isItemVisible = isItemVisible,
                        onToggleVisibility = onToggleVisibility,
                        reorder = reorder,
                        soundManager = soundManager,
                        focusConfig = actionFocusConfig,
                    )
                } else {
                    LandscapeLayout(
                        details = platform,
                        count = count,
                        position = position,
                        verticalPadding = verticalPadding,
                        buttonSize = buttonSize,
                        iconSize = iconSize,
                        onEdit = onEdit,
                        showRefresh = showRefresh,
                        onRefresh = onRefresh,
                        isRefreshing = isRefreshing,
                        showVisibility = showVisibility,
                        isItemVisible = isItemVisible,
                        onToggleVisibility = onToggleVisibility,
                        reorder = reorder,
                        soundManager = soundManager,
                        focusConfig = actionFocusConfig,
                    )
                }
            }
        }
    }
}

/**
 * Stacks a title row, holding the name and the actions, above the details line. Only Edit,
 * Visibility and Reorder are drawn here, matching the rail, which leaves Refresh out in portrait.
 * The refresh requester in focusConfig is therefore never attached in this layout.
 */
@Composable
internal fun PortraitLayout(
    details: PlatformWithDetails,
    count: Int,
    position: Int,
    verticalPadding: androidx.compose.ui.unit.Dp,
    buttonSize: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    onEdit: () -> Unit,
    showVisibility: Boolean,
    isItemVisible: Boolean,
    onToggleVisibility: () -> Unit,
    reorder: PlatformRowReorder?,
    soundManager: SoundManager,
    focusConfig: PlatformActionFocusConfig,
) {
    // Vertical padding comes from the caller, so system collections stay denser. There is 8dp
    // between the title row and the details line.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 12.dp,
                    vertical = verticalPadding,
                ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name only the width left after the buttons are measured. A long
            // name therefore ellipsizes on one line instead of squeezing the buttons.
            Text(
                text = details.platform.displayName,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // Zero spacing packs the buttons edge to edge, so each button's own size sets the
            // visual gap.
            Row(
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each button gets its own requester plus the neighbours looked up for its action.
                // A missing entry passes null and keeps the default focus search on that side.
                EditButton(
                    onEdit = onEdit,
                    buttonSize = buttonSize,
                    iconSize = iconSize,
                    soundManager = soundManager,
                    requester = focusConfig.editFocusRequester,
                    leftRequester = focusConfig.leftTargets[PlatformAction.Edit],
                    rightRequester = focusConfig.rightTargets[PlatformAction.Edit],
                )

                // Drawn under the same condition that added Visibility to the rail, so its
                // neighbour entries exist when it is shown.
                if (showVisibility) {
                    VisibilityToggleButton(
                        isItemVisible = isItemVisible,
                        onToggleVisibility = onToggleVisibility,
                        buttonSize = buttonSize,
                        iconSize = iconSize,
                        soundManager = soundManager,
                        requester = focusConfig.visibilityFocusRequester,
                        leftRequester = focusConfig.leftTargets[PlatformAction.Visibility],
                        rightRequester = focusConfig.rightTargets[PlatformAction.Visibility],
                    )
                }

                // The handle is drawn only when reorder is non-null, the same condition that puts
                // Reorder in the rail.
                if (reorder != null) {
                    ReorderHandleButton(
                        reorder = reorder,
                        platformName = details.platform.displayName,
                        buttonSize = buttonSize,
                        iconSize = iconSize,
                        soundManager = soundManager,
                        requester = focusConfig.reorderFocusRequester,
                        leftRequester = focusConfig.leftTargets[PlatformAction.Reorder],
                        rightRequester = focusConfig.rightTargets[PlatformAction.Reorder],
                    )
                }
            }
        }

        // count is passed as romCount and position as hiddenCount. The stacked layouts pass
        // useFlowLayout as true.
        PlatformDetailsRow(
            platform = details,
            romCount = count,
            hiddenCount = position,
            useFlowLayout = true,
        )
    }
}

/**
 * Uses the same two-line structure as the portrait layout, in landscape when the slot is narrower
 * than CompactLandscapeItemMaxWidth. Unlike portrait, it draws Refresh when showRefresh is set.
 */
@Composable
internal fun CompactLandscapeLayout(
    details: PlatformWithDetails,
    count: Int,
    position: Int,
    verticalPadding: androidx.compose.ui.unit.Dp,
    buttonSize: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    onEdit: () -> Unit,
    showRefresh: Boolean,
    onRefresh: () -> Unit,
    isRefreshing: Boolean,
    showVisibility: Boolean,
    isItemVisible: Boolean,
    onToggleVisibility: () -> Unit,
    reorder: PlatformRowReorder?,
    soundManager: SoundManager,
    focusConfig: PlatformActionFocusConfig,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 12.dp,
                    vertical = verticalPadding,
                ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = details.platform.displayName,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                EditButton(
                    onEdit = onEdit,
                    buttonSize = buttonSize,
                    iconSize = iconSize,
                    soundManager = soundManager,
                    requester = focusConfig.editFocusRequester,
                    leftRequester = focusConfig.leftTargets[PlatformAction.Edit],
                    rightRequester = focusConfig.rightTargets[PlatformAction.Edit],
                )

                // Refresh stays drawn while refreshing, even though it is left out of the rail
                // then. In that state the button is disabled and shows a spinner.
                if (showRefresh) {
                    RefreshButton(
                        isRefreshing = isRefreshing,
                        onRefresh = onRefresh,
                        buttonSize = buttonSize,
                        iconSize = iconSize,
                        soundManager = soundManager,
                        requester = focusConfig.refreshFocusRequester,
                        leftRequester = focusConfig.leftTargets[PlatformAction.Refresh],
                        rightRequester = focusConfig.rightTargets[PlatformAction.Refresh],
                    )
                }

                if (showVisibility) {
                    VisibilityToggleButton(
                        isItemVisible = isItemVisible,
                        onToggleVisibility = onToggleVisibility,
                        buttonSize = buttonSize,
                        iconSize = iconSize,
                        soundManager = soundManager,
                        requester = focusConfig.visibilityFocusRequester,
                        leftRequester = focusConfig.leftTargets[PlatformAction.Visibility],
                        rightRequester = focusConfig.rightTargets[PlatformAction.Visibility],
                    )
                }

                if (reorder != null) {
                    ReorderHandleButton(
                        reorder = reorder,
                        platformName = details.platform.displayName,
                        buttonSize = buttonSize,
                        iconSize = iconSize,
                        soundManager = soundManager,
                        requester = focusConfig.reorderFocusRequester,
                        leftRequester = focusConfig.leftTargets[PlatformAction.Reorder],
                        rightRequester = focusConfig.rightTargets[PlatformAction.Reorder],
                    )
                }
            }
        }

        // Here too the details sit on their own line below the title row, with useFlowLayout set
        // to true.
        PlatformDetailsRow(
            platform = details,
            romCount = count,
            hiddenCount = position,
            useFlowLayout = true,
        )
    }
}

/**
 * Puts the name, the details and all the actions on one row. The name takes whatever width is
 * left, and the details sit between it and the buttons. Start padding is 16dp and end padding is
 * 8dp. Unlike the stacked layouts, 8dp separates every child, including each pair of buttons.
 */
@Composable
internal fun LandscapeLayout(
    details: PlatformWithDetails,
    count: Int,
    position: Int,
    verticalPadding: androidx.compose.ui.unit.Dp,
    buttonSize: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    onEdit: () -> Unit,
    showRefresh: Boolean,
    onRefresh: () -> Unit,
    isRefreshing: Boolean,
    showVisibility: Boolean,
    isItemVisible: Boolean,
    onToggleVisibility: () -> Unit,
    reorder: PlatformRowReorder?,
    soundManager: SoundManager,
    focusConfig: PlatformActionFocusConfig,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = verticalPadding,
                    end = 8.dp,
                    bottom = verticalPadding,
                ),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = details.platform.displayName,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // This is the only layout that passes useFlowLayout as false, because the details share
        // the row with the name and the buttons.
        PlatformDetailsRow(
            platform = details,
            romCount = count,
            hiddenCount = position,
            useFlowLayout = false,
        )

        // Buttons follow the same order as the rail list in PlatformListItem, so the left and
        // right neighbours match their positions on screen.
        EditButton(
            onEdit = onEdit,
            buttonSize = buttonSize,
            iconSize = iconSize,
            soundManager = soundManager,
            requester = focusConfig.editFocusRequester,
            leftRequester = focusConfig.leftTargets[PlatformAction.Edit],
            rightRequester = focusConfig.rightTargets[PlatformAction.Edit],
        )

        // Shown whenever showRefresh is set. The rail includes it only while not refreshing.
        if (showRefresh) {
            RefreshButton(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                buttonSize = buttonSize,
                iconSize = iconSize,
                soundManager = soundManager,
                requester = focusConfig.refreshFocusRequester,
                leftRequester = focusConfig.leftTargets[PlatformAction.Refresh],
                rightRequester = focusConfig.rightTargets[PlatformAction.Refresh],
            )
        }

        if (showVisibility) {
            VisibilityToggleButton(
                isItemVisible = isItemVisible,
                onToggleVisibility = onToggleVisibility,
                buttonSize = buttonSize,
                iconSize = iconSize,
                soundManager = soundManager,
                requester = focusConfig.visibilityFocusRequester,
                leftRequester = focusConfig.leftTargets[PlatformAction.Visibility],
                rightRequester = focusConfig.rightTargets[PlatformAction.Visibility],
            )
        }

        if (reorder != null) {
            ReorderHandleButton(
                reorder = reorder,
                platformName = details.platform.displayName,
                buttonSize = buttonSize,
                iconSize = iconSize,
                soundManager = soundManager,
                requester = focusConfig.reorderFocusRequester,
                leftRequester = focusConfig.leftTargets[PlatformAction.Reorder],
                rightRequester = focusConfig.rightTargets[PlatformAction.Reorder],
            )
        }
    }
}

/**
 * A circular edit action. platformActionFocusNavigation sets its focus identity and neighbours.
 * settingsCircleInteractiveFocus adds the focus ring, inset by the shared row dimension, and
 * receives the sound manager.
 */
@Composable
private fun EditButton(
    onEdit: () -> Unit,
    buttonSize: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    soundManager: SoundManager,
    requester: FocusRequester,
    leftRequester: FocusRequester? = null,
    rightRequester: FocusRequester? = null,
) {
    // The modifier sets the size to buttonSize, so the button's focus and touch area is larger
    // than its glyph.
    IconButton(
        onClick = onEdit,
        modifier =
            Modifier
                .size(buttonSize)
                .platformActionFocusNavigation(
                    requester = requester,
                    leftRequester = leftRequester,
                    rightRequester = rightRequester,
                )
                .settingsCircleInteractiveFocus(
                    soundManager = soundManager,
                    focusRingGap = dimensionResource(R.dimen.platform_row_action_focus_ring_inset),
                ),
    ) {
        // The glyph is sized separately from the button. With the values PlatformListItem passes,
        // that is a 20dp glyph inside a 36dp button.
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = stringResource(R.string.platform_edit),
            modifier = Modifier.size(iconSize),
        )
    }
}

/**
 * Toggles an item's visibility. The icon and tint show the current state, while the description
 * names what a click will do.
 */
@Composable
private fun VisibilityToggleButton(
    isItemVisible: Boolean,
    onToggleVisibility: () -> Unit,
    buttonSize: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    soundManager: SoundManager,
    requester: FocusRequester,
    leftRequester: FocusRequester? = null,
    rightRequester: FocusRequester? = null,
) {
    IconButton(
        onClick = onToggleVisibility,
        modifier =
            Modifier
                .size(buttonSize)
                .platformActionFocusNavigation(
                    requester = requester,
                    leftRequester = leftRequester,
                    rightRequester = rightRequester,
                )
                .settingsCircleInteractiveFocus(
                    soundManager = soundManager,
                    focusRingGap = dimensionResource(R.dimen.platform_row_action_focus_ring_inset),
                ),
    ) {
        // A visible item shows the open eye in the primary colour. A hidden item shows the
        // crossed-out eye in onSurfaceVariant.
        Icon(
            imageVector = if (isItemVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription =
                if (isItemVisible) {
                    // While the item is visible, a click hides it, so the description names the
                    // hide action.
                    stringResource(R.string.visibility_hide)
                } else {
                    // While the item is hidden, a click shows it, so the description names the
                    // show action.
                    stringResource(R.string.visibility_show)
                },
            modifier = Modifier.size(iconSize),
            tint =
                if (isItemVisible) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
        )
    }
}

/**
 * Rescans a platform. The button is disabled while refreshing, so a second refresh cannot start
 * from it until the current one finishes.
 */
@Composable
private fun RefreshButton(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    buttonSize: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    soundManager: SoundManager,
    requester: FocusRequester,
    leftRequester: FocusRequester? = null,
    rightRequester: FocusRequester? = null,
) {
    // Disabling the button also stops it from taking focus, which fits the rail leaving Refresh
    // out while refreshing.
    IconButton(
        onClick = onRefresh,
        enabled = !isRefreshing,
        modifier =
            Modifier
                .size(buttonSize)
                .platformActionFocusNavigation(
                    requester = requester,
                    leftRequester = leftRequester,
                    rightRequester = rightRequester,
                )
                .settingsCircleInteractiveFocus(
                    soundManager = soundManager,
                    focusRingGap = dimensionResource(R.dimen.platform_row_action_focus_ring_inset),
                ),
    ) {
        if (isRefreshing) {
            // The spinner is sized to iconSize, so swapping it in for the glyph does not change
            // the button's layout.
            CircularProgressIndicator(
                modifier = Modifier.size(iconSize),
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = stringResource(R.string.platform_refresh),
                modifier = Modifier.size(iconSize),
            )
        }
    }
}

/**
 * The drag handle is the single action that enters and leaves grab mode.
 * While grabbed it announces the state and abandons the grab if the handle
 * loses focus.
 */
@Composable
private fun ReorderHandleButton(
    reorder: PlatformRowReorder,
    platformName: String,
    buttonSize: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    soundManager: SoundManager,
    requester: FocusRequester,
    leftRequester: FocusRequester? = null,
    rightRequester: FocusRequester? = null,
) {
    // Read here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val grabbedDescription = stringResource(R.string.platform_reorder_grabbed)
    // A click toggles the grab. The row's preview key handler only takes over movement keys while
    // isGrabbed is true.
    IconButton(
        onClick = reorder.onToggleGrab,
        modifier =
            Modifier
                .size(buttonSize)
                .platformActionFocusNavigation(
                    requester = requester,
                    leftRequester = leftRequester,
                    rightRequester = rightRequester,
                )
                .settingsCircleInteractiveFocus(
                    soundManager = soundManager,
                    focusRingGap = dimensionResource(R.dimen.platform_row_action_focus_ring_inset),
                )
                .onFocusChanged { state ->
                    if (!state.isFocused && reorder.isGrabbed) reorder.onGrabAbandoned()
                }.semantics {
                    // The state description is set only while grabbed. The handle's content
                    // description, which carries the platform name, stays the same either way.
                    if (reorder.isGrabbed) stateDescription = grabbedDescription
                },
    ) {
        // Putting the platform name in the description tells apart the handles of otherwise
        // identical rows. The tint switches to primary while the row is grabbed.
        Icon(
            imageVector = Icons.Filled.DragHandle,
            contentDescription = stringResource(R.string.platform_reorder_handle, platformName),
            modifier = Modifier.size(iconSize),
            tint =
                if (reorder.isGrabbed) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
        )
    }
}

/**
 * Attaches the given requester and overrides left and right focus moves only where a neighbour is
 * supplied. All four buttons use it, so each one wires focus the same way.
 */
private fun Modifier.platformActionFocusNavigation(
    requester: FocusRequester,
    leftRequester: FocusRequester? = null,
    rightRequester: FocusRequester? = null,
) =
    focusRequester(requester).focusProperties {
        // Assigning only when non-null leaves the default directional search in place for that
        // side, instead of setting an explicit target.
        leftRequester?.let { left = it }
        rightRequester?.let { right = it }
    }
