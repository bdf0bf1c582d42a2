/*
 * Renders the Controls settings tab, covering the launcher button bindings, controller prompt
 * style, face-button prompt swapping and the buttons used to move between settings tabs.
 * ControlsButtonsTab holds none of these settings: every value arrives as a parameter, and every
 * change leaves through the matching callback. For each launcher action, the tab builds a map from
 * the bindings held by the other actions to those actions' labels. The selectors use that map to
 * dim buttons that are already taken and to choose which confirmation or info dialog to show. A
 * confirmed choice is passed up only through that selector's onBindingChanged, so this file never
 * rewrites the other action's binding itself.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.input.ControllerPromptStyle
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.PlatformNavigationButtons
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.components.ControllerPromptContent
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.components.controllerPromptLabelFor
import com.obnelia.launcher.ui.home.settings.SettingsConfirmationDialog
import com.obnelia.launcher.ui.home.settings.SettingsDropdownSelector
import com.obnelia.launcher.ui.home.settings.SettingsGamepadDropdown
import com.obnelia.launcher.ui.home.settings.SettingsInfoDialog
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import com.obnelia.launcher.ui.modifiers.settingsSectionScroll

/**
 * Builds the whole tab in a fixed order: AdditionalControlsSettings, then one card holding the
 * four binding selectors, the search chord toggle, the prompt style controls and the tab
 * navigation selector. The settings action takes a non-null binding, while the drawer, virtual
 * screen and search actions accept null, meaning unbound.
 */
@Composable
@Suppress("LongMethod")
internal fun ControlsButtonsTab(
    platformNavigationButtons: PlatformNavigationButtons,
    settingsTabNavigationButtons: SettingsTabNavigationButtons,
    onSettingsTabNavigationButtonsChanged: (SettingsTabNavigationButtons) -> Unit,
    controllerPromptStyle: ControllerPromptStyle,
    onControllerPromptStyleChanged: (ControllerPromptStyle) -> Unit,
    swapFaceButtonPrompts: Boolean,
    onSwapFaceButtonPromptsChanged: (Boolean) -> Unit,
    openSettingsBinding: LauncherButtonBinding,
    onOpenSettingsBindingChanged: (LauncherButtonBinding) -> Unit,
    openAppDrawerBinding: LauncherButtonBinding?,
    onOpenAppDrawerBindingChanged: (LauncherButtonBinding?) -> Unit,
    openVirtualScreenBinding: LauncherButtonBinding?,
    onOpenVirtualScreenBindingChanged: (LauncherButtonBinding?) -> Unit,
    openSearchBinding: LauncherButtonBinding?,
    onOpenSearchBindingChanged: (LauncherButtonBinding?) -> Unit,
    searchShoulderChordEnabled: Boolean,
    onSearchShoulderChordEnabledChanged: (Boolean) -> Unit,
) {
    // Remembered so the scroll position survives recomposition; it is handed to
    // settingsSectionScroll on the outer Column.
    val scrollState = rememberScrollState()
    val soundManager = LocalSoundManager.current
    val spacingMedium = dimensionResource(R.dimen.spacing_medium)
    val spacingSmall = dimensionResource(R.dimen.list_settings_title_spacing)
    val labelOpenSettings = stringResource(R.string.settings_controls_open_settings_label)
    val labelOpenDrawer = stringResource(R.string.settings_controls_open_drawer_label)
    val labelVirtualScreen = stringResource(R.string.settings_controls_virtual_screen_label)
    val labelOpenSearch = stringResource(R.string.settings_controls_open_search_label)

    // Maps each binding held by the three nullable actions to that action's label, skipping any
    // that are null. The labels are remember keys too, so the map is rebuilt if the resolved
    // strings change. If two actions share a binding, the later put wins. For example, if drawer
    // and search both hold the same button, the map keeps only the search label for it.
    val settingsOtherBindingsMap = remember(
        openAppDrawerBinding,
        openVirtualScreenBinding,
        openSearchBinding,
        labelOpenDrawer,
        labelVirtualScreen,
        labelOpenSearch,
    ) {
        buildMap {
            openAppDrawerBinding?.let { put(it, labelOpenDrawer) }
            openVirtualScreenBinding?.let { put(it, labelVirtualScreen) }
            openSearchBinding?.let { put(it, labelOpenSearch) }
        }
    }

    // Same idea for the drawer selector, except that the settings binding is always put because it
    // can never be null. This map therefore always has at least one entry.
    val drawerOtherBindingsMap = remember(
        openSettingsBinding,
        openVirtualScreenBinding,
        openSearchBinding,
        labelOpenSettings,
        labelVirtualScreen,
        labelOpenSearch,
    ) {
        buildMap {
            put(openSettingsBinding, labelOpenSettings)
            openVirtualScreenBinding?.let { put(it, labelVirtualScreen) }
            openSearchBinding?.let { put(it, labelOpenSearch) }
        }
    }

    // Conflict map for the virtual screen selector: the settings binding always, plus the drawer
    // and search bindings when they are set.
    val virtualScreenOtherBindingsMap = remember(
        openSettingsBinding,
        openAppDrawerBinding,
        openSearchBinding,
        labelOpenSettings,
        labelOpenDrawer,
        labelOpenSearch,
    ) {
        buildMap {
            put(openSettingsBinding, labelOpenSettings)
            openAppDrawerBinding?.let { put(it, labelOpenDrawer) }
            openSearchBinding?.let { put(it, labelOpenSearch) }
        }
    }

    // Conflict map for the search selector: the settings binding always, plus the drawer and
    // virtual screen bindings when they are set.
    val openSearchOtherBindingsMap = remember(
        openSettingsBinding,
        openAppDrawerBinding,
        openVirtualScreenBinding,
        labelOpenSettings,
        labelOpenDrawer,
        labelVirtualScreen,
    ) {
        buildMap {
            put(openSettingsBinding, labelOpenSettings)
            openAppDrawerBinding?.let { put(it, labelOpenDrawer) }
            openVirtualScreenBinding?.let { put(it, labelVirtualScreen) }
        }
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(spacingMedium)
                .settingsSectionScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(spacingMedium),
    ) {
        // Placed ahead of the bindings card, as a separate child of the spaced Column.
        AdditionalControlsSettings()
        SettingsSectionCard(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = spacingMedium,
            spacing = spacingSmall,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement =
                    Arrangement.spacedBy(spacingSmall),
            ) {
                // The settings action uses the non-nullable selector, which offers no disabled
                // option and only ever opens a swap dialog on conflict.
                LauncherButtonSelector(
                    label = labelOpenSettings,
                    description =
                        stringResource(
                            R.string.settings_controls_open_settings_desc,
                        ),
                    binding = openSettingsBinding,
                    onBindingChanged = onOpenSettingsBindingChanged,
                    otherBindings = settingsOtherBindingsMap,
                )
                // otherLauncherBindings holds only the other nullable actions' bindings, never the
                // settings binding. The nullable selector uses it to tell a conflict that can be
                // taken over from one that cannot when this action is unbound. setOfNotNull drops
                // unbound actions.
                NullableLauncherButtonSelector(
                    label = labelOpenDrawer,
                    description =
                        stringResource(
                            R.string.settings_controls_open_drawer_desc,
                        ),
                    binding = openAppDrawerBinding,
                    onBindingChanged = onOpenAppDrawerBindingChanged,
                    otherBindings = drawerOtherBindingsMap,
                    otherLauncherBindings =
                        setOfNotNull(
                            openVirtualScreenBinding,
                            openSearchBinding,
                        ),
                )
                // Same wiring for the virtual screen action. The order inside setOfNotNull has no
                // effect, because the selector only tests membership.
                NullableLauncherButtonSelector(
                    label = labelVirtualScreen,
                    description =
                        stringResource(
                            R.string.settings_controls_virtual_screen_desc,
                        ),
                    binding = openVirtualScreenBinding,
                    onBindingChanged = onOpenVirtualScreenBindingChanged,
                    otherBindings = virtualScreenOtherBindingsMap,
                    otherLauncherBindings =
                        setOfNotNull(
                            openSearchBinding,
                            openAppDrawerBinding,
                        ),
                )
                // Same wiring for the search action, whose conflicts are checked against the
                // drawer and virtual screen bindings.
                NullableLauncherButtonSelector(
                    label = labelOpenSearch,
                    description =
                        stringResource(
                            R.string.settings_controls_open_search_desc,
                        ),
                    binding = openSearchBinding,
                    onBindingChanged = onOpenSearchBindingChanged,
                    otherBindings = openSearchOtherBindingsMap,
                    otherLauncherBindings =
                        setOfNotNull(
                            openVirtualScreenBinding,
                            openAppDrawerBinding,
                        ),
                )
                // The description string is formatted with the platform's left and right
                // navigation button labels, so the chord text names the buttons the current
                // platform actually uses.
                SettingsToggleRow(
                    label =
                        stringResource(
                            R.string.settings_controls_search_chord_label,
                        ),
                    checked = searchShoulderChordEnabled,
                    onCheckedChange = onSearchShoulderChordEnabledChanged,
                    soundManager = soundManager,
                    description =
                        stringResource(
                            R.string.settings_controls_search_chord_desc,
                            platformNavigationButtons.leftLabel,
                            platformNavigationButtons.rightLabel,
                        ),
                )

                Spacer(modifier = Modifier.height(spacingSmall))

                ControllerPromptStyleSelector(
                    style = controllerPromptStyle,
                    onStyleChanged = onControllerPromptStyleChanged,
                )
                // The when is used as an expression over the enum, so it must be exhaustive;
                // adding a ControllerPromptStyle entry will not compile until it gets a tip string
                // here.
                val promptStyleTipRes =
                    when (controllerPromptStyle) {
                        ControllerPromptStyle.ABXY ->
                            R.string.settings_controls_prompt_style_tip_abxy
                        ControllerPromptStyle.PS ->
                            R.string.settings_controls_prompt_style_tip_ps
                    }
                Text(
                    text = stringResource(promptStyleTipRes),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                SettingsToggleRow(
                    label =
                        stringResource(
                            R.string.settings_controls_swap_face_button_prompts_label,
                        ),
                    checked = swapFaceButtonPrompts,
                    onCheckedChange = onSwapFaceButtonPromptsChanged,
                    soundManager = soundManager,
                    description =
                        stringResource(
                            R.string.settings_controls_swap_face_button_prompts_desc,
                        ),
                )

                Spacer(modifier = Modifier.height(spacingSmall))

                // Header and description for the tab navigation dropdown that follows; they are
                // plain Text, not part of the selector.
                Text(
                    text = stringResource(R.string.settings_controls_settings_navigation_title),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = stringResource(R.string.settings_controls_settings_navigation_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                SettingsTabNavigationSelector(
                    buttons = settingsTabNavigationButtons,
                    onButtonsChanged = onSettingsTabNavigationButtonsChanged,
                )
            }
        }
    }
}

/**
 * Dropdown over every ControllerPromptStyle entry. Options are shown by their enum name, so the
 * text is not localized, and renaming an entry changes what the user sees.
 */
@Composable
private fun ControllerPromptStyleSelector(
    style: ControllerPromptStyle,
    onStyleChanged: (ControllerPromptStyle) -> Unit,
) {
    SettingsDropdownSelector(
        label = stringResource(R.string.settings_controls_button_prompts_label),
        description = stringResource(R.string.settings_controls_button_prompts_desc),
        options = ControllerPromptStyle.entries,
        selected = style,
        onSelected = onStyleChanged,
        displayText = { option -> option.name },
    )
}

/**
 * Dropdown over every SettingsTabNavigationButtons entry, also labelled by raw enum name, and
 * passing the chosen entry straight to onButtonsChanged.
 */
@Composable
private fun SettingsTabNavigationSelector(
    buttons: SettingsTabNavigationButtons,
    onButtonsChanged: (SettingsTabNavigationButtons) -> Unit,
) {
    SettingsDropdownSelector(
        label = stringResource(R.string.settings_controls_tab_navigation_label),
        description = stringResource(R.string.settings_controls_tab_navigation_desc),
        options = SettingsTabNavigationButtons.entries,
        selected = buttons,
        onSelected = onButtonsChanged,
        displayText = { option -> option.name },
    )
}

// Alpha applied to options already taken by another launcher action.
private const val CONFLICT_OPTION_ALPHA = 0.5f

/**
 * Selector for an action that must always have a button. Picking a free button applies it at once.
 * Picking one held by another action first asks for confirmation through the swap dialog.
 */
@Composable
private fun LauncherButtonSelector(
    label: String,
    description: String,
    binding: LauncherButtonBinding,
    onBindingChanged: (LauncherButtonBinding) -> Unit,
    otherBindings: Map<LauncherButtonBinding, String>,
) {
    val soundManager = LocalSoundManager.current
    // The button waiting for swap confirmation; while it is non-null the dialog is shown, and
    // setting it back to null on confirm or cancel hides the dialog.
    var pendingSwapBinding by remember { mutableStateOf<LauncherButtonBinding?>(null) }
    val rowSpacing = dimensionResource(R.dimen.scraping_media_type_row_spacing)
    val cornerRadius = dimensionResource(R.dimen.game_options_corner_radius_sm)
    val horizontalPadding = dimensionResource(R.dimen.spacing_medium)
    val verticalPadding = dimensionResource(R.dimen.list_settings_title_spacing)

    // The dialog is composed before the Column whenever a swap is pending. orEmpty keeps the
    // message formattable if the pending button is no longer in otherBindings by the time it
    // recomposes.
    pendingSwapBinding?.let { pending ->
        val pendingName = controllerPromptLabelFor(pending.keyCode)
        val conflictName = otherBindings[pending].orEmpty()
        SwapBindingConfirmDialog(
            bindingName = pendingName,
            conflictName = conflictName,
            onConfirm =
                remember(pending, onBindingChanged) {
                    {
                        // The callback runs before the pending state is cleared, so the parent
                        // receives the new binding even though the dialog then closes.
                        onBindingChanged(pending)
                        pendingSwapBinding = null
                    }
                },
            onCancel = remember { { pendingSwapBinding = null } },
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(rowSpacing),
    ) {
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
        Text(
            text = description,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Every LauncherButtonBinding entry is offered, including buttons held by other actions;
        // taken ones stay selectable and are only dimmed.
        SettingsGamepadDropdown(
            options = LauncherButtonBinding.entries,
            isOptionSelected = remember(binding) { { option -> option == binding } },
            onOptionSelected =
                remember(otherBindings, onBindingChanged) {
                    { option ->
                        if (otherBindings.containsKey(option)) {
                            // A taken button is not applied directly; it is parked in
                            // pendingSwapBinding to open the confirmation. Re-picking the current
                            // binding is not in otherBindings unless another action shares it, so
                            // it goes straight to onBindingChanged.
                            pendingSwapBinding = option
                        } else {
                            onBindingChanged(option)
                        }
                    }
                },
            optionLabel = { option -> controllerPromptLabelFor(option.keyCode) },
            modifier = Modifier.fillMaxWidth(),
            leadingContent = { option ->
                ControllerPromptContent(
                    prompt = controllerPromptFor(option.keyCode),
                    color =
                        if (otherBindings.containsKey(option)) {
                            // Taken buttons render at CONFLICT_OPTION_ALPHA, for example 0.5 times
                            // the content alpha, as the only visual hint before the dialog.
                            LocalContentColor.current.copy(alpha = CONFLICT_OPTION_ALPHA)
                        } else {
                            LocalContentColor.current
                        },
                    style = MaterialTheme.typography.bodyLarge,
                )
            },
            trigger = { triggerModifier, expanded, onClick ->
                val shape = RoundedCornerShape(cornerRadius)
                val containerColor = MaterialTheme.colorScheme.surfaceVariant
                val interactiveModifier =
                    if (expanded) {
                        // The settingsInteractiveClick with onClick is attached only while the
                        // dropdown is expanded. When collapsed, the Surface carries
                        // triggerModifier alone.
                        Modifier.settingsInteractiveClick(
                            soundManager = soundManager,
                            onClick = onClick,
                            shape = shape,
                        )
                    } else {
                        Modifier
                    }
                Surface(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .then(triggerModifier)
                            .then(interactiveModifier),
                    shape = shape,
                    color = containerColor,
                ) {
                    Row(
                        modifier =
                            Modifier.padding(
                                horizontal = horizontalPadding,
                                vertical = verticalPadding,
                            ),
                    ) {
                        // The trigger always shows the current binding's prompt at full content
                        // color, never dimmed.
                        ControllerPromptContent(
                            prompt = controllerPromptFor(binding.keyCode),
                            color = LocalContentColor.current,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            },
        )
    }
}

/**
 * Selector for an action that may be unbound. It adds a disabled option and splits conflicts three
 * ways. If this action has a button, the choice is a swap. If it is unbound and the holder is
 * another nullable action, the button can be taken. If the holder is the settings action, an info
 * dialog is shown instead.
 */
@Composable
@Suppress("LongMethod")
private fun NullableLauncherButtonSelector(
    label: String,
    description: String,
    binding: LauncherButtonBinding?,
    onBindingChanged: (LauncherButtonBinding?) -> Unit,
    otherBindings: Map<LauncherButtonBinding, String>,
    otherLauncherBindings: Set<LauncherButtonBinding>,
) {
    val soundManager = LocalSoundManager.current
    // Set when this action is bound and the chosen button belongs to another action; confirming
    // applies the button through onBindingChanged.
    var pendingSwapBinding by remember { mutableStateOf<LauncherButtonBinding?>(null) }
    // Set when this action is unbound and the chosen button belongs to another nullable action,
    // one listed in otherLauncherBindings.
    var pendingTakeBinding by remember { mutableStateOf<LauncherButtonBinding?>(null) }
    // Set when this action is unbound and the chosen button belongs only to the settings action.
    // That action has no null option, so only an info dialog is offered.
    var pendingNoSwapBinding by remember { mutableStateOf<LauncherButtonBinding?>(null) }
    val rowSpacing = dimensionResource(R.dimen.scraping_media_type_row_spacing)
    val cornerRadius = dimensionResource(R.dimen.game_options_corner_radius_sm)
    val horizontalPadding = dimensionResource(R.dimen.spacing_medium)
    val verticalPadding = dimensionResource(R.dimen.list_settings_title_spacing)
    val disabledLabel = stringResource(R.string.settings_controls_binding_disabled)

    // Each of the three dialogs watches its own state. Each selection sets at most one of them, so
    // at most one dialog opens per pick.
    pendingSwapBinding?.let { pending ->
        SwapBindingConfirmDialog(
            bindingName = controllerPromptLabelFor(pending.keyCode),
            conflictName = otherBindings[pending].orEmpty(),
            onConfirm =
                remember(pending, onBindingChanged) {
                    {
                        onBindingChanged(pending)
                        pendingSwapBinding = null
                    }
                },
            onCancel = remember { { pendingSwapBinding = null } },
        )
    }
    // The take dialog looks up the conflicting action's label the same way as the swap dialog, and
    // its confirm also just calls onBindingChanged and clears its own pending state.
    pendingTakeBinding?.let { pending ->
        TakeBindingConfirmDialog(
            bindingName = controllerPromptLabelFor(pending.keyCode),
            conflictName = otherBindings[pending].orEmpty(),
            onConfirm =
                remember(pending, onBindingChanged) {
                    {
                        onBindingChanged(pending)
                        pendingTakeBinding = null
                    }
                },
            onCancel = remember { { pendingTakeBinding = null } },
        )
    }
    // The info dialog has only a dismiss action, which clears the state without changing any
    // binding.
    pendingNoSwapBinding?.let { pending ->
        NoSwapInfoDialog(
            bindingName = controllerPromptLabelFor(pending.keyCode),
            conflictName = otherBindings[pending].orEmpty(),
            onDismiss = remember { { pendingNoSwapBinding = null } },
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(rowSpacing),
    ) {
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
        Text(
            text = description,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Options are every LauncherButtonBinding entry followed by null, so the disabled choice
        // always appears last.
        SettingsGamepadDropdown(
            options =
                buildList {
                    addAll(LauncherButtonBinding.entries)
                    add(null)
                },
            isOptionSelected = remember(binding) { { option -> option == binding } },
            onOptionSelected =
                remember(
                    otherBindings,
                    otherLauncherBindings,
                    onBindingChanged,
                    binding,
                ) {
                    { option ->
                        if (option == null) {
                            // Choosing disabled is applied at once with no conflict check, because
                            // null never appears as a key in otherBindings.
                            onBindingChanged(null)
                        } else if (otherBindings.containsKey(option)) {
                            // binding is a remember key here because the branch depends on it. For
                            // example, with the drawer unbound, picking the search button gives
                            // take, and picking the settings button gives the info dialog. With
                            // the drawer bound, either pick gives swap.
                            when {
                                binding != null -> pendingSwapBinding = option
                                option in otherLauncherBindings -> pendingTakeBinding = option
                                else -> pendingNoSwapBinding = option
                            }
                        } else {
                            // A button no other action holds is applied directly with no dialog.
                            onBindingChanged(option)
                        }
                    }
                },
            optionLabel = { option ->
                if (option == null) {
                    // The disabled option is labelled with the localized string instead of a
                    // controller prompt label.
                    disabledLabel
                } else {
                    controllerPromptLabelFor(option.keyCode)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            leadingContent = { option ->
                if (option == null) {
                    // The disabled row is drawn as plain text at full color; it is never dimmed
                    // because it can never conflict.
                    Text(
                        text = disabledLabel,
                        color = LocalContentColor.current,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                } else {
                    ControllerPromptContent(
                        prompt = controllerPromptFor(option.keyCode),
                        color =
                            if (otherBindings.containsKey(option)) {
                                // Conflicting buttons are dimmed exactly as in the non-nullable
                                // selector, whichever of the three dialogs they would lead to.
                                LocalContentColor.current.copy(
                                    alpha = CONFLICT_OPTION_ALPHA,
                                )
                            } else {
                                LocalContentColor.current
                            },
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            },
            trigger = { triggerModifier, expanded, onClick ->
                val shape = RoundedCornerShape(cornerRadius)
                val containerColor = MaterialTheme.colorScheme.surfaceVariant
                val interactiveModifier =
                    if (expanded) {
                        Modifier.settingsInteractiveClick(
                            soundManager = soundManager,
                            onClick = onClick,
                            shape = shape,
                        )
                    } else {
                        Modifier
                    }
                Surface(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .then(triggerModifier)
                            .then(interactiveModifier),
                    shape = shape,
                    color = containerColor,
                ) {
                    Row(
                        modifier =
                            Modifier.padding(
                                horizontal = horizontalPadding,
                                vertical = verticalPadding,
                            ),
                    ) {
                        // An unbound action shows the disabled label in the trigger instead of a
                        // controller prompt.
                        if (binding == null) {
                            Text(
                                text = disabledLabel,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        } else {
                            ControllerPromptContent(
                                prompt = controllerPromptFor(binding.keyCode),
                                color = LocalContentColor.current,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                }
            },
        )
    }
}

/**
 * The message string is formatted with the chosen button's label first and the conflicting
 * action's label second, so the argument order must match the string resource.
 */
@Composable
private fun SwapBindingConfirmDialog(
    bindingName: String,
    conflictName: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    SettingsConfirmationDialog(
        title = stringResource(R.string.controls_swap_dialog_title),
        message =
            stringResource(
                R.string.controls_swap_dialog_message,
                bindingName,
                conflictName,
            ),
        confirmLabel = stringResource(R.string.controls_swap_dialog_confirm),
        dismissLabel = stringResource(android.R.string.cancel),
        onConfirm = onConfirm,
        onDismiss = onCancel,
    )
}

/**
 * Reuses the swap dialog title but has its own message and confirm label for taking a button from
 * an action that will be left unbound.
 */
@Composable
private fun TakeBindingConfirmDialog(
    bindingName: String,
    conflictName: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    SettingsConfirmationDialog(
        title = stringResource(R.string.controls_swap_dialog_title),
        message =
            stringResource(
                R.string.controls_take_dialog_message,
                bindingName,
                conflictName,
            ),
        confirmLabel = stringResource(R.string.controls_take_dialog_confirm),
        dismissLabel = stringResource(android.R.string.cancel),
        onConfirm = onConfirm,
        onDismiss = onCancel,
    )
}

/**
 * Informational only: one dismiss button and no confirm, so it can never change a binding.
 */
@Composable
private fun NoSwapInfoDialog(
    bindingName: String,
    conflictName: String,
    onDismiss: () -> Unit,
) {
    SettingsInfoDialog(
        title = stringResource(R.string.controls_no_swap_dialog_title),
        message =
            stringResource(
                R.string.controls_no_swap_dialog_message,
                bindingName,
                conflictName,
            ),
        dismissLabel = stringResource(R.string.controls_no_swap_dialog_ok),
        onDismiss = onDismiss,
    )
}
