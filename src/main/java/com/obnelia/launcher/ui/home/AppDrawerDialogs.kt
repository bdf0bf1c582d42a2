/*
 * Builds the app drawer's modal dialogs: options for an installed app, options for a shortcut, a
 * shortcut delete confirmation, a per-shortcut platform picker and a platform-removal
 * confirmation. Each public dialog creates its FocusRequesters, gives one to AppDrawerDialogShell
 * as the initial focus target and passes that same requester to one of its actions or grid cells,
 * so the requester handed to the shell must belong to a node composed in the current state. The
 * shell wraps GamepadOverlayShell, sizes the dialog against the screen, draws the header and
 * passes the overlay's dismiss callback into the content lambda, and the dialogs forward that
 * callback to their action lists. Actions are drawn by AppDrawerDialogAction, whose tone picks
 * colour and alpha, and the platform picker lays its options out through ShortcutPlatformGrid. The
 * dialogs hold no selection state of their own: pin, delete and platform choices leave through
 * callbacks and come back in as parameters.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.VideogameAsset
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.ui.designsystem.style.LauncherSelectionRow
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

/**
 * Lower bound for the platform grid column count; narrow dialogs still get this many columns even
 * when cells end up below their minimum width.
 */
private const val SHORTCUT_PLATFORMS_GRID_MIN_COLUMNS = 3
/**
 * Upper bound for the platform grid column count, applied even when the width would fit more
 * cells.
 */
private const val SHORTCUT_PLATFORMS_GRID_MAX_COLUMNS = 4
/**
 * The screen padding is subtracted once for each of two opposite edges, so the dialog keeps that
 * margin on both sides and on top and bottom.
 */
private const val DIALOG_SCREEN_PADDING_EDGE_COUNT = 2
/**
 * Passed as the overlay surface alpha so the dialog background is fully opaque.
 */
private const val DIALOG_OPAQUE_SURFACE_ALPHA = 1f
/**
 * Multiplied into the enabled alpha for the Subtle tone, so an enabled subtle action draws at half
 * the content colour's alpha and a disabled one at 0.38 × 0.5 = 0.19.
 */
private const val SUBTLE_ACTION_ALPHA = 0.5f
/**
 * Alpha used for a disabled action's icon and label, in place of 1.
 */
private const val DISABLED_ACTION_ALPHA = 0.38f

@Composable
fun AppDrawerAppOptionsDialog(
    app: InstalledApp,
    isPinned: Boolean,
    onPinApp: () -> Unit,
    onUninstallApp: () -> Unit,
    onDismiss: () -> Unit
) {
    // Attached to the pin action, which is composed first, so the dialog opens with focus on pin
    // or unpin.
    val firstActionFocusRequester = remember { FocusRequester() }
    // Keyed on the package name and icon so the conversion runs again only when either one
    // changes, not on every recomposition; a null icon gives a null bitmap and the header then
    // shows the name alone.
    val iconBitmap = remember(app.packageName, app.icon) {
        app.icon?.asImageBitmap()
    }
    // Because appHeaderName is set, AppDrawerDialogHeader shows the app name and icon in place of
    // the title string.
    AppDrawerDialogShell(
        title = stringResource(R.string.app_options_title),
        requester = firstActionFocusRequester,
        onDismiss = onDismiss,
        appHeaderName = app.appName,
        appHeaderIcon = iconBitmap,
        appHeaderIconContentDescription = app.appName
    ) {
        AppDrawerDialogActions {
            // `it` is the dismiss callback the shell gets from GamepadOverlayShell, so cancel goes
            // through the overlay's dismiss path rather than calling onDismiss directly.
            AppDrawerAppOptionsActions(
                isPinned = isPinned,
                firstActionFocusRequester = firstActionFocusRequester,
                onPinApp = onPinApp,
                onUninstallApp = onUninstallApp,
                onDismiss = it
            )
        }
    }
}

@Composable
fun AppDrawerShortcutOptionsDialog(
    shortcut: LauncherShortcutItem,
    isPinned: Boolean,
    hasPlatformOptions: Boolean,
    onTogglePinShortcut: () -> Unit,
    onDeleteShortcut: () -> Unit,
    onManagePlatforms: () -> Unit,
    onDismiss: () -> Unit
) {
    // Attached to the pin toggle, the first action, so it receives focus when the dialog opens.
    val firstActionFocusRequester = remember { FocusRequester() }
    AppDrawerDialogShell(
        title = stringResource(R.string.shortcut_options_title),
        requester = firstActionFocusRequester,
        onDismiss = onDismiss
    ) {
        // The shortcut's label is drawn above the actions because this dialog passes no header
        // name and the header shows only the generic title.
        Text(
            text = shortcut.label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        AppDrawerDialogActions {
            // The manage-platforms action is composed only when hasPlatformOptions is true, so
            // focus is never placed on it directly; the pin toggle remains the first action in
            // both cases.
            AppDrawerShortcutOptionsActions(
                isPinned = isPinned,
                firstActionFocusRequester = firstActionFocusRequester,
                onTogglePinShortcut = onTogglePinShortcut,
                onDeleteShortcut = onDeleteShortcut,
                hasPlatformOptions = hasPlatformOptions,
                onManagePlatforms = onManagePlatforms,
                onDismiss = it
            )
        }
    }
}

@Composable
fun AppDrawerShortcutDeleteDialog(
    shortcut: LauncherShortcutItem,
    usagePlatforms: List<String>,
    onConfirmDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    // Attached to the confirm-delete action, so the destructive choice is the one focused on open.
    val firstActionFocusRequester = remember { FocusRequester() }
    // Null when no platforms are listed, which leaves the warning line out entirely; for example,
    // ["A", "B"] yields "A, B" for the warning string.
    val usageWarning = usagePlatforms.takeIf { it.isNotEmpty() }?.joinToString(", ")
    AppDrawerDialogShell(
        title = stringResource(R.string.shortcut_delete_confirm_title),
        requester = firstActionFocusRequester,
        onDismiss = onDismiss
    ) {
        // Groups the message and the optional warning so they use the body spacing instead of the
        // wider shell spacing.
        Column(
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.app_drawer_dialog_body_spacing)
            )
        ) {
            // The shortcut label is inserted into the formatted confirm message.
            Text(
                text = stringResource(R.string.shortcut_delete_confirm_message, shortcut.label),
                style = MaterialTheme.typography.bodyMedium
            )
            usageWarning?.let { warning ->
                Text(
                    text = stringResource(R.string.shortcut_delete_used_warning, warning),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // Cancel here has no Subtle tone, unlike the options dialogs, so it is drawn at full
        // content colour.
        AppDrawerDialogActions {
            AppDrawerShortcutDeleteActions(
                firstActionFocusRequester = firstActionFocusRequester,
                onConfirmDelete = onConfirmDelete,
                onDismiss = it
            )
        }
    }
}

@Composable
fun AppDrawerShortcutPlatformSelectionDialog(
    shortcut: LauncherShortcutItem,
    options: List<ShortcutPlatformSelectionOption>,
    selectedPlatformIds: Set<String>,
    loading: Boolean,
    removedPlatformIds: Set<String>,
    onSelectedPlatformIdsChange: (Set<String>) -> Unit,
    onApply: () -> Unit,
    onDismiss: () -> Unit
) {
    // Handed to the action list as the apply requester; it becomes the initial focus when there
    // are no options to show.
    val firstPrimaryActionFocusRequester = remember { FocusRequester() }
    // Handed to the action list as the cancel requester; it becomes the initial focus while
    // loading.
    val firstDismissActionFocusRequester = remember { FocusRequester() }
    // Attached to the first grid cell, which exists only when not loading and the options list is
    // non-empty.
    val firstActionFocusRequester = remember { FocusRequester() }
    // The initial focus target must be attached to a composed node: while loading only the loading
    // text and actions exist, and with no options there is no grid, so each branch picks a
    // requester that belongs to something currently drawn.
    val firstFocusRequester = when {
        loading -> firstDismissActionFocusRequester
        options.isEmpty() -> firstPrimaryActionFocusRequester
        else -> firstActionFocusRequester
    }
    // Only ids that match an option contribute names; for example, removed ids {"a", "x"} with
    // options for "a" and "b" yield just the display name of "a".
    val removedPlatformNames = options
        .filter { it.platformId in removedPlatformIds }
        .map { it.platformDisplayName }
    // Null when nothing is being removed, so the warning line is omitted rather than drawn empty.
    val removalWarningText = removedPlatformNames
        .takeIf { it.isNotEmpty() }
        ?.joinToString(", ")
    // The sticky header keeps the shortcut message fixed while the loading text, the grid, the
    // warning and the actions scroll beneath it.
    AppDrawerDialogShell(
        title = stringResource(R.string.shortcut_platforms_dialog_title),
        requester = firstFocusRequester,
        onDismiss = onDismiss,
        maxWidth = dimensionResource(R.dimen.shortcut_platforms_dialog_max_width),
        stickyHeader = {
            Text(
                text = stringResource(R.string.shortcut_platforms_dialog_message, shortcut.label),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    ) {
        // While loading, neither the empty message nor the grid is drawn, even if options already
        // holds items.
        if (loading) {
            Text(
                text = stringResource(R.string.shortcut_platforms_dialog_loading),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            if (options.isEmpty()) {
                Text(
                    text = stringResource(R.string.shortcut_platforms_dialog_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // The grid only reports a toggle; the new set is sent to the caller, and the cells
                // reflect it only after it comes back as selectedPlatformIds.
                ShortcutPlatformGrid(
                    options = options,
                    selectedPlatformIds = selectedPlatformIds,
                    firstCellFocusRequester = firstActionFocusRequester,
                    onToggle = { option, isSelected ->
                        val nextIds = if (isSelected) {
                            // Set addition, so toggling on an id that is already present leaves
                            // the set unchanged.
                            selectedPlatformIds + option.platformId
                        } else {
                            // Set removal, so toggling off an id that is absent leaves the set
                            // unchanged.
                            selectedPlatformIds - option.platformId
                        }
                        onSelectedPlatformIdsChange(nextIds)
                    }
                )
            }
        }
        // Drawn below the grid in every state, including loading, whenever removedPlatformIds
        // matches at least one option.
        removalWarningText?.let { warning ->
            Text(
                text = stringResource(R.string.shortcut_platforms_remove_warning, warning),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        AppDrawerDialogActions {
            // The loading flag is passed on so the action list can change with it; the apply and
            // cancel requesters here are the ones selected as the initial focus in the loading and
            // empty states.
            AppDrawerShortcutPlatformSelectionDialogActions(
                loading = loading,
                applyFocusRequester = firstPrimaryActionFocusRequester,
                onApply = onApply,
                cancelFocusRequester = firstDismissActionFocusRequester,
                requestDismiss = it
            )
        }
    }
}

@Composable
fun AppDrawerShortcutPlatformRemovalConfirmDialog(
    removedPlatformNames: List<String>,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Attached to the confirm action, so confirming the removal is what gets focus first.
    val firstActionFocusRequester = remember { FocusRequester() }
    AppDrawerDialogShell(
        title = stringResource(R.string.shortcut_platforms_remove_confirm_title),
        requester = firstActionFocusRequester,
        onDismiss = onDismiss
    ) {
        // The names are joined with no empty check, so an empty list still shows the warning text
        // with an empty name list.
        Text(
            text = stringResource(
                R.string.shortcut_platforms_remove_warning,
                removedPlatformNames.joinToString(", ")
            ),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium
        )
        AppDrawerDialogActions {
            AppDrawerShortcutPlatformRemovalConfirmDialogActions(
                confirmFocusRequester = firstActionFocusRequester,
                onConfirm = onConfirm,
                requestDismiss = it
            )
        }
    }
}

/**
 * Shared app-drawer dialog shell. With a [stickyHeader] only the content below it scrolls;
 * otherwise the whole dialog body scrolls.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun AppDrawerDialogShell(
    title: String,
    requester: FocusRequester,
    onDismiss: () -> Unit,
    appHeaderName: String? = null,
    appHeaderIcon: ImageBitmap? = null,
    appHeaderIconContentDescription: String? = null,
    maxWidth: Dp? = null,
    stickyHeader: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.(requestDismiss: () -> Unit) -> Unit
) {
    // Screen width and height in dp come from the configuration and bound the dialog size below.
    val configuration = LocalConfiguration.current
    val inputModeManager = LocalInputModeManager.current
    // A caller-supplied width cap overrides the shared app drawer default; only the platform
    // picker passes one.
    val resolvedMaxWidth = maxWidth ?: dimensionResource(R.dimen.app_drawer_dialog_max_width)
    val screenPadding = dimensionResource(R.dimen.app_drawer_dialog_screen_padding)
    // The dialog width is the screen width minus padding on both sides, capped at the maximum: for
    // example, an 800dp screen with 24dp padding gives 752dp, and a 560dp cap then gives 560dp.
    val availableWidth = (configuration.screenWidthDp.dp - (screenPadding * DIALOG_SCREEN_PADDING_EDGE_COUNT)).coerceAtMost(resolvedMaxWidth)
    // The height is only a ceiling, applied through heightIn, so short dialogs stay as tall as
    // their content.
    val availableHeight = configuration.screenHeightDp.dp - (screenPadding * DIALOG_SCREEN_PADDING_EDGE_COUNT)
    val padding = dimensionResource(R.dimen.app_drawer_dialog_padding)
    val spacing = dimensionResource(R.dimen.app_drawer_dialog_spacing)
    // Remembered per input mode manager so the same handler instance is reused across
    // recompositions.
    val inputKeyByHandler = remember(inputModeManager) {
        PointerInputEventHandler {
            awaitPointerEventScope {
                // Any touch on the dialog switches input handling back to keyboard mode.
                while (true) {
                    // Suspends until each pointer event and does not consume it, so clicks and
                    // scrolls still reach the controls inside.
                    awaitPointerEvent()
                    if (inputModeManager.inputMode != InputMode.Keyboard) {
                        inputModeManager.requestInputMode(InputMode.Keyboard)
                    }
                }
            }
        }
    }
    // Attached to the padded content column, so only touches inside the dialog body run the
    // handler.
    val touchGuard = Modifier.pointerInput(Unit, inputKeyByHandler)
    val dialogScale = OverlayAnimation.CenterScale()
    // A fixed width plus a capped height bound the overlay surface, which gives the scrolling
    // columns below a finite height to scroll within.
    val dialogModifier = Modifier.width(availableWidth).heightIn(max = availableHeight)
    val dialogPadding = Modifier.padding(padding).then(touchGuard)
    GamepadOverlayShell(
        onDismiss = onDismiss,
        initialFocusRequester = requester,
        animation = dialogScale,
        modifier = dialogModifier,
        surfaceAlpha = DIALOG_OPAQUE_SURFACE_ALPHA,
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation)
    ) { guardedRequestDismiss ->
        if (stickyHeader == null) {
            // Without a sticky header, the title and the content share one scroll container, so
            // the title scrolls away with long content.
            Column(
                modifier = dialogPadding.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(spacing)
            ) {
                AppDrawerDialogHeader(
                    title = title,
                    headerName = appHeaderName,
                    icon = appHeaderIcon,
                    iconContentDescription = appHeaderIconContentDescription
                )
                // The overlay's dismiss callback is passed into the content, which is where the
                // action lists get their `it`.
                content(guardedRequestDismiss)
            }
        } else {
            // This outer column does not scroll, which keeps the title and sticky header in place.
            Column(
                modifier = dialogPadding,
                verticalArrangement = Arrangement.spacedBy(spacing)
            ) {
                AppDrawerDialogHeader(
                    title = title,
                    headerName = appHeaderName,
                    icon = appHeaderIcon,
                    iconContentDescription = appHeaderIconContentDescription
                )
                stickyHeader()
                // weight(1f, fill = false) gives this column only the height left after the header
                // and sticky header, without stretching it when the content is shorter;
                // verticalScroll then scrolls within that remainder.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(spacing)
                ) {
                    content(guardedRequestDismiss)
                }
            }
        }
    }
}

/**
 * Chooses between a centred app identity block and a plain title, keyed only on whether headerName
 * is null.
 */
@Composable
private fun AppDrawerDialogHeader(
    title: String,
    headerName: String?,
    icon: ImageBitmap?,
    iconContentDescription: String?
) {
    // When a header name is given, the title parameter is not drawn at all.
    if (headerName != null) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.app_drawer_dialog_app_header_spacing)
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A missing icon removes only the image; the name is still shown centred.
            icon?.let {
                Image(
                    bitmap = it,
                    contentDescription = iconContentDescription,
                    modifier = Modifier.size(
                        dimensionResource(R.dimen.app_drawer_dialog_app_header_icon_size)
                    )
                )
            }
            Text(
                text = headerName,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )
        }
    } else {
        // Title-only form used by every dialog that passes no app header name.
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Stacks actions with the tighter action gap instead of the shell's content spacing.
 */
@Composable
private fun AppDrawerDialogActions(
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.app_drawer_dialog_action_gap)
        ),
        content = content
    )
}

/**
 * One full-width action row; its tone sets colour and alpha, and a disabled row has no click
 * handling at all.
 */
@Composable
internal fun AppDrawerDialogAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    tone: AppDrawerDialogActionTone = AppDrawerDialogActionTone.Default
) {
    // The sound manager is passed to the click modifier so activation can play feedback through
    // it.
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(
        dimensionResource(R.dimen.app_drawer_dialog_action_corner_radius)
    )
    // When disabled, the caller's modifier is used without settingsInteractiveClick, so the row
    // neither responds to clicks nor gets its focus styling.
    val actionModifier = when {
        enabled -> modifier.settingsInteractiveClick(
            soundManager = soundManager,
            shape = shape,
            shapeProfile = SettingsControlShapeProfile.Tile,
            focusStyle = SettingsControlFocusStyle.Attached,
            onClick = onClick
        )
        else -> modifier
    }

    val enabledAlpha = when {
        enabled -> 1f
        else -> DISABLED_ACTION_ALPHA
    }
    // Default and Destructive keep the current content colour at the enabled alpha, while Subtle
    // multiplies in an extra 0.5.
    val baseContentColor = when (tone) {
        AppDrawerDialogActionTone.Default -> LocalContentColor.current.copy(alpha = enabledAlpha)
        AppDrawerDialogActionTone.Destructive -> LocalContentColor.current.copy(alpha = enabledAlpha)
        AppDrawerDialogActionTone.Subtle -> LocalContentColor.current.copy(
            alpha = enabledAlpha * SUBTLE_ACTION_ALPHA
        )
    }
    // Destructive replaces the colour used for the icon and label with the theme's error colour,
    // but keeps the base colour computed above for LocalContentColor.
    val contentColor = when (tone) {
        AppDrawerDialogActionTone.Destructive -> MaterialTheme.colorScheme.error.copy(
            alpha = enabledAlpha
        )
        else -> baseContentColor
    }
    // selected is always false, so an action row never draws in its selected state.
    LauncherSelectionRow(
        selected = false,
        modifier = actionModifier
            .fillMaxWidth()
            .defaultMinSize(
                minHeight = dimensionResource(R.dimen.app_drawer_dialog_action_min_height)
            )
            .semantics(mergeDescendants = false) { role = Role.Button },
        shape = shape,
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_action_corner_radius)
    ) {
        // The label text is also used as the icon's content description.
        AppDrawerDialogActionContent(
            icon = icon,
            contentDescription = text,
            labelText = text,
            contentColor = contentColor,
            baseContentColor = baseContentColor
        )
    }
}

@Composable
private fun ShortcutPlatformGrid(
    options: List<ShortcutPlatformSelectionOption>,
    selectedPlatformIds: Set<String>,
    firstCellFocusRequester: FocusRequester,
    onToggle: (ShortcutPlatformSelectionOption, Boolean) -> Unit
) {
    // The spacing is used both between cells and between rows, and it also enters the column count
    // calculation.
    val spacing = dimensionResource(R.dimen.shortcut_platforms_grid_spacing)
    val minCellWidth = dimensionResource(R.dimen.shortcut_platforms_grid_min_cell_width)
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // n cells fit when n × minCell + (n − 1) × spacing ≤ maxWidth, which rearranges to n ≤
        // (maxWidth + spacing) / (minCell + spacing); for example, 400dp with an 8dp gap and a
        // 96dp minimum cell gives 408 / 104 = 3.92, truncated to 3.
        val candidateColumns = ((maxWidth + spacing) / (minCellWidth + spacing))
            .toInt()
        // The result is clamped to between 3 and 4 columns: 608 / 104 = 5.84 gives 5, which
        // becomes 4, and a width fitting only 2 is raised to 3.
        val columns = when {
            candidateColumns < SHORTCUT_PLATFORMS_GRID_MIN_COLUMNS -> {
                SHORTCUT_PLATFORMS_GRID_MIN_COLUMNS
            }
            candidateColumns > SHORTCUT_PLATFORMS_GRID_MAX_COLUMNS -> {
                SHORTCUT_PLATFORMS_GRID_MAX_COLUMNS
            }
            else -> candidateColumns
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // chunked splits the options into rows of `columns` cells, with any shortfall in the
            // last row; 7 options across 4 columns give rows of 4 and 3.
            options.chunked(columns).forEachIndexed { rowIndex, rowOptions ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(spacing),
                    verticalAlignment = Alignment.Top
                ) {
                    rowOptions.forEachIndexed { colIndex, option ->
                        val isFirstCell = rowIndex == 0 && colIndex == 0
                        ShortcutPlatformGridCell(
                            label = option.platformDisplayName,
                            checked = option.platformId in selectedPlatformIds,
                            onCheckedChange = { checked -> onToggle(option, checked) },
                            modifier = Modifier
                                .weight(1f)
                                .then(
                                    if (isFirstCell) {
                                        Modifier.focusRequester(firstCellFocusRequester)
                                    } else {
                                        Modifier
                                    }
                                )
                        )
                    }
                    // Filler spacers with the same weight make a short last row keep the same cell
                    // widths as the full rows; the 3-option row in a 4-column grid gets one
                    // spacer.
                    repeat(columns - rowOptions.size) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * One toggle tile showing the platform label over a checkbox, where clicking anywhere on the tile
 * toggles it.
 */
@Composable
private fun ShortcutPlatformGridCell(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val soundManager = LocalSoundManager.current
    val shape = RoundedCornerShape(
        dimensionResource(R.dimen.app_drawer_dialog_action_corner_radius)
    )
    val cellMinHeight = dimensionResource(R.dimen.shortcut_platforms_grid_cell_min_height)
    val horizontalPadding =
        dimensionResource(R.dimen.shortcut_platforms_grid_cell_padding_horizontal)
    val verticalPadding = dimensionResource(R.dimen.shortcut_platforms_grid_cell_padding_vertical)
    val contentSpacing =
        dimensionResource(R.dimen.shortcut_platforms_grid_cell_content_spacing)
    LauncherSelectionRow(
        selected = checked,
        modifier = modifier
            .defaultMinSize(minHeight = cellMinHeight)
            .semantics(mergeDescendants = false) { role = Role.Checkbox }
            .settingsInteractiveClick(
                soundManager = soundManager,
                shape = shape,
                shapeProfile = SettingsControlShapeProfile.Tile,
                focusStyle = if (checked) {
                    SettingsControlFocusStyle.Detached
                } else {
                    SettingsControlFocusStyle.Attached
                },
                onClick = { onCheckedChange(!checked) }
            ),
        shape = shape,
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_action_corner_radius)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = horizontalPadding,
                    vertical = verticalPadding
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(
                contentSpacing,
                Alignment.CenterVertically
            )
        ) {
            Text(
                text = label,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium
            )
            Checkbox(
                checked = checked,
                onCheckedChange = null
            )
        }
    }
}

/** Pin (or unpin) and uninstall for an app, then cancel; the first action takes the dialog focus. */
@Composable
private fun ColumnScope.AppDrawerAppOptionsActions(
    isPinned: Boolean,
    firstActionFocusRequester: FocusRequester,
    onPinApp: () -> Unit,
    onUninstallApp: () -> Unit,
    onDismiss: () -> Unit
) {
    // Label and icon switch together on isPinned: when pinned, it shows unpin with the outlined
    // pin icon.
    AppDrawerDialogAction(
        text = stringResource(if (isPinned) R.string.app_drawer_action_unpin else R.string.app_drawer_action_pin),
        onClick = onPinApp,
        modifier = Modifier.focusRequester(firstActionFocusRequester),
        icon = if (isPinned) Icons.Outlined.PushPin else Icons.Filled.PushPin
    )
    // Uninstall uses the Destructive tone, so its icon and label take the error colour.
    AppDrawerDialogAction(
        text = stringResource(R.string.app_drawer_action_uninstall),
        onClick = onUninstallApp,
        icon = Icons.Filled.Delete,
        tone = AppDrawerDialogActionTone.Destructive
    )
    // The Subtle tone draws cancel at half alpha, so it looks secondary to the other actions.
    AppDrawerDialogAction(
        text = stringResource(R.string.dialog_cancel),
        onClick = onDismiss,
        icon = Icons.Filled.Close,
        tone = AppDrawerDialogActionTone.Subtle
    )
}

/**
 * Pin (or unpin), platform management when the shortcut has platform options, delete, then cancel.
 */
@Composable
private fun ColumnScope.AppDrawerShortcutOptionsActions(
    isPinned: Boolean,
    firstActionFocusRequester: FocusRequester,
    onTogglePinShortcut: () -> Unit,
    onDeleteShortcut: () -> Unit,
    hasPlatformOptions: Boolean,
    onManagePlatforms: () -> Unit,
    onDismiss: () -> Unit
) {
    // Same pin toggle as the app options dialog, with the dialog's focus requester attached
    // because it is always composed first.
    AppDrawerDialogAction(
        text = stringResource(if (isPinned) R.string.app_drawer_action_unpin else R.string.app_drawer_action_pin),
        onClick = onTogglePinShortcut,
        modifier = Modifier.focusRequester(firstActionFocusRequester),
        icon = if (isPinned) Icons.Outlined.PushPin else Icons.Filled.PushPin
    )
    // The platform action exists only when the caller reports platform options, so the list holds
    // three or four actions.
    if (hasPlatformOptions) {
        AppDrawerDialogAction(
            text = stringResource(R.string.app_drawer_action_manage_platforms),
            onClick = onManagePlatforms,
            icon = Icons.Filled.VideogameAsset
        )
    }
    // Delete here only invokes the callback; any confirmation is left to the caller, such as
    // AppDrawerShortcutDeleteDialog.
    AppDrawerDialogAction(
        text = stringResource(R.string.app_drawer_action_delete_shortcut),
        onClick = onDeleteShortcut,
        icon = Icons.Filled.Delete,
        tone = AppDrawerDialogActionTone.Destructive
    )
    // The cancel action receives the shell's dismiss callback passed in as onDismiss.
    AppDrawerDialogAction(
        text = stringResource(R.string.dialog_cancel),
        onClick = onDismiss,
        icon = Icons.Filled.Close,
        tone = AppDrawerDialogActionTone.Subtle
    )
}

/** Confirm delete above cancel; confirm takes the dialog focus. */
@Composable
private fun ColumnScope.AppDrawerShortcutDeleteActions(
    firstActionFocusRequester: FocusRequester,
    onConfirmDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    // DeleteForever with the Destructive tone sets the confirm action apart from the Delete icon
    // used in the options dialogs.
    AppDrawerDialogAction(
        text = stringResource(R.string.shortcut_delete_confirm_action),
        onClick = onConfirmDelete,
        modifier = Modifier.focusRequester(firstActionFocusRequester),
        icon = Icons.Filled.DeleteForever,
        tone = AppDrawerDialogActionTone.Destructive
    )
    // Uses the Default tone, so cancel keeps full content colour in this confirmation.
    AppDrawerDialogAction(
        text = stringResource(R.string.dialog_cancel),
        onClick = onDismiss,
        icon = Icons.Filled.Close
    )
}

/**
 * Icon and label of one dialog action. The icon and label take [contentColor]; anything else inside
 * the row reads [baseContentColor] through LocalContentColor.
 */
@Composable
private fun AppDrawerDialogActionContent(
    icon: ImageVector?,
    contentDescription: String,
    labelText: String,
    contentColor: Color,
    baseContentColor: Color
) {
    // Providing baseContentColor means anything inside that reads LocalContentColor sees the
    // tone-adjusted base colour and not the destructive error colour.
    CompositionLocalProvider(LocalContentColor provides baseContentColor) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.app_drawer_dialog_action_padding_horizontal),
                    vertical = dimensionResource(R.dimen.app_drawer_dialog_action_padding_vertical)
                ),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.app_drawer_dialog_action_icon_text_gap)
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon?.let {
                // With no icon only the label is drawn, and the spacedBy gap adds no leading space
                // before it.
                Icon(
                    imageVector = it,
                    contentDescription = contentDescription,
                    tint = contentColor,
                    modifier = Modifier.size(dimensionResource(R.dimen.app_drawer_dialog_action_icon_size))
                )
            }
            // The label is limited to one line with an ellipsis, so action rows keep a single-line
            // height beyond their minimum.
            Text(
                text = labelText,
                color = contentColor,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
