package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.ui.home.GamepadDropdownAlignment
import com.obnelia.launcher.ui.home.GamepadDropdownConfig
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.GamepadDropdownOption

/** Header dropdown that picks the emulator a game (or platform) launches with. */
@Composable
internal fun EmulatorDropdown(
    availableEmulators: List<EmulatorOption>,
    selectedPlayerUniqueId: String?,
    isEnabled: Boolean,
    hostState: GamepadDropdownHostState,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    buttonFocusRequester: FocusRequester,
    dropdownVerticalOffset: Dp = 0.dp,
    onSelect: (EmulatorOption) -> Unit,
) {
    // A null id stands for the platform default, so the default entry is selected then.
    val selected = availableEmulators.firstOrNull { it.playerUniqueId == selectedPlayerUniqueId }
        ?: availableEmulators.firstOrNull { it.isDefault }
    HeaderDropdownButton(
        label = selected?.displayName ?: stringResource(R.string.platform_options_emulator_dropdown_label),
        icon = Icons.Filled.SportsEsports,
        options = availableEmulators.mapIndexed { index, option ->
            GamepadDropdownOption(
                key = option.playerUniqueId ?: "default:$index:${option.packageName}",
                label = option.displayName,
                isSelected = option == selected,
                onSelected = { onSelect(option) },
            )
        },
        isEnabled = isEnabled,
        hostState = hostState,
        dropdownVerticalOffset = dropdownVerticalOffset,
        onDropdownVisibilityChanged = onDropdownVisibilityChanged,
        modifier = modifier,
        buttonFocusRequester = buttonFocusRequester,
    )
}

/** Header dropdown that picks the screen a game launches on, on dual-screen devices. */
@Composable
internal fun DisplayPreferenceDropdown(
    displayPreference: DisplayPreference?,
    isEnabled: Boolean,
    hostState: GamepadDropdownHostState,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    buttonFocusRequester: FocusRequester,
    dropdownVerticalOffset: Dp = 0.dp,
    onSelect: (DisplayPreference) -> Unit,
) {
    val labels = DisplayPreference.entries.associateWith { displayPreferenceLabel(it) }
    HeaderDropdownButton(
        label = displayPreference?.let { labels.getValue(it) }
            ?: stringResource(R.string.display_preference_dialog_title),
        icon = Icons.Filled.Monitor,
        options = DisplayPreference.entries.map { preference ->
            GamepadDropdownOption(
                key = preference.name,
                label = labels.getValue(preference),
                isSelected = preference == displayPreference,
                onSelected = { onSelect(preference) },
            )
        },
        isEnabled = isEnabled,
        hostState = hostState,
        dropdownVerticalOffset = dropdownVerticalOffset,
        onDropdownVisibilityChanged = onDropdownVisibilityChanged,
        modifier = modifier,
        buttonFocusRequester = buttonFocusRequester,
    )
}

/**
 * Header dropdown for the game's collection memberships. Rows toggle a pending selection and the
 * menu stays open; closing it applies what was added and removed in one call.
 */
@Composable
internal fun CollectionsDropdown(
    userCollections: List<UserCollection>,
    gameCollectionIds: Set<String>,
    isLoading: Boolean,
    isEnabled: Boolean,
    hostState: GamepadDropdownHostState,
    onLoadCollections: () -> Unit,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    onApplyPendingChanges: (Set<String>, Set<String>) -> Unit,
    onToggleCollectionMembership: (String, Boolean) -> Unit,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    buttonFocusRequester: FocusRequester,
) {
    var expanded by remember { mutableStateOf(false) }
    var pending by remember(gameCollectionIds) { mutableStateOf(gameCollectionIds) }
    var anchorBounds by remember { mutableStateOf<Rect?>(null) }
    val width = dimensionResource(R.dimen.view_mode_popup_width)
    val emptyLabel = stringResource(R.string.collections_no_collections)
    val options = if (userCollections.isEmpty() && !isLoading) {
        listOf(GamepadDropdownOption(key = "empty", label = emptyLabel, isSelected = false, onSelected = {}))
    } else {
        userCollections.map { collection ->
            val member = collection.id in pending
            GamepadDropdownOption(
                key = collection.id,
                label = collection.name,
                isSelected = member,
                dismissOnSelection = false,
                onSelected = {
                    pending = if (member) pending - collection.id else pending + collection.id
                },
            )
        }
    }
    val close: () -> Unit = {
        expanded = false
        val added = pending - gameCollectionIds
        val removed = gameCollectionIds - pending
        if (added.size + removed.size == 1) {
            // A single change goes through the per-item toggle.
            added.firstOrNull()?.let { onToggleCollectionMembership(it, true) }
            removed.firstOrNull()?.let { onToggleCollectionMembership(it, false) }
        } else if (added.isNotEmpty() || removed.isNotEmpty()) {
            onApplyPendingChanges(added, removed)
        }
    }
    LaunchedEffect(expanded) {
        onExpandedChange(expanded)
        onDropdownVisibilityChanged(expanded)
        if (expanded) onLoadCollections()
    }
    if (expanded) {
        LaunchedEffect(options) {
            hostState.show(
                GamepadDropdownConfig(
                    options = options,
                    width = width,
                    triggerFocusRequester = buttonFocusRequester,
                    anchorBoundsProvider = { anchorBounds },
                    alignment = GamepadDropdownAlignment.End,
                    onDismissed = close,
                ),
            )
        }
    }
    DisposableEffect(Unit) { onDispose { onExpandedChange(false) } }
    HeaderIconButton(
        icon = Icons.AutoMirrored.Filled.PlaylistAdd,
        contentDescription = stringResource(R.string.collections_platform_desc),
        isEnabled = isEnabled,
        isActive = gameCollectionIds.isNotEmpty(),
        containerColor = null,
        contentColor = null,
        buttonFocusRequester = buttonFocusRequester,
        onClick = { expanded = true },
        modifier = modifier.onGloballyPositioned { anchorBounds = it.boundsInWindow() },
    )
}

/** A round icon button of the game options header (favorite, hide). */
@Composable
internal fun GameOptionsQuickActionButton(
    icon: ImageVector,
    contentDescription: String,
    isEnabled: Boolean,
    isActive: Boolean = false,
    containerColor: Color? = null,
    contentColor: Color? = null,
    buttonFocusRequester: FocusRequester,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    HeaderIconButton(
        icon = icon,
        contentDescription = contentDescription,
        isEnabled = isEnabled,
        isActive = isActive,
        containerColor = containerColor,
        contentColor = contentColor,
        buttonFocusRequester = buttonFocusRequester,
        onClick = onClick,
        modifier = modifier,
    )
}

@Composable
private fun HeaderIconButton(
    icon: ImageVector,
    contentDescription: String,
    isEnabled: Boolean,
    isActive: Boolean,
    containerColor: Color?,
    contentColor: Color?,
    buttonFocusRequester: FocusRequester,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val soundManager = LocalSoundManager.current
    val defaults = IconButtonDefaults.filledTonalIconButtonColors()
    FilledTonalIconButton(
        onClick = {
            soundManager?.playSelectionSound()
            onClick()
        },
        enabled = isEnabled,
        modifier = modifier
            .size(dimensionResource(R.dimen.game_options_icon_button_size))
            .focusRequester(buttonFocusRequester),
        colors = IconButtonDefaults.filledTonalIconButtonColors(
            containerColor = containerColor
                ?: if (isActive) MaterialTheme.colorScheme.secondaryContainer else defaults.containerColor,
            contentColor = contentColor ?: defaults.contentColor,
        ),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(dimensionResource(R.dimen.game_options_icon_size_md)),
        )
    }
}

@Composable
private fun HeaderDropdownButton(
    label: String,
    icon: ImageVector,
    options: List<GamepadDropdownOption>,
    isEnabled: Boolean,
    hostState: GamepadDropdownHostState,
    dropdownVerticalOffset: Dp,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    modifier: Modifier,
    buttonFocusRequester: FocusRequester,
) {
    val soundManager = LocalSoundManager.current
    var expanded by remember { mutableStateOf(false) }
    var anchorBounds by remember { mutableStateOf<Rect?>(null) }
    val width = dimensionResource(R.dimen.view_mode_popup_width)
    LaunchedEffect(expanded) {
        onDropdownVisibilityChanged(expanded)
        if (expanded) {
            hostState.show(
                GamepadDropdownConfig(
                    options = options,
                    width = width,
                    verticalOffset = dropdownVerticalOffset,
                    triggerFocusRequester = buttonFocusRequester,
                    anchorBoundsProvider = { anchorBounds },
                    onDismissed = { expanded = false },
                ),
            )
        }
    }
    DisposableEffect(Unit) { onDispose { onDropdownVisibilityChanged(false) } }
    FilledTonalButton(
        onClick = {
            soundManager?.playSelectionSound()
            expanded = true
        },
        enabled = isEnabled && options.isNotEmpty(),
        modifier = modifier
            .widthIn(max = width)
            .focusRequester(buttonFocusRequester)
            .onGloballyPositioned { anchorBounds = it.boundsInWindow() },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(dimensionResource(R.dimen.game_options_icon_size_md)))
            Spacer(Modifier.width(dimensionResource(R.dimen.spacing_small)))
            Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
    }
}

@Composable
private fun displayPreferenceLabel(preference: DisplayPreference): String = when (preference) {
    DisplayPreference.PRIMARY -> stringResource(R.string.display_preference_primary)
    DisplayPreference.SECONDARY -> stringResource(R.string.display_preference_secondary)
}
