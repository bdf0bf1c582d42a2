/*
 * Settings selector composables: a row of chips that act as a radio group, a gamepad dropdown, a
 * labelled dropdown selector built on that dropdown, a toggle row around a switch, a switch card
 * and a single chip. The dropdown either builds option entries for the dropdown host taken from
 * `LocalGamepadDropdownHost` or, when there is no host, draws its own `DropdownMenu` under the
 * trigger. Selection flows one way: callers pass the options and the current value, and taps
 * report back through callbacks. Apart from the dropdown's open flag and trigger geometry, these
 * composables keep no state of their own. The `SoundManager` goes to the click and focus
 * modifiers, and the switch also plays a selection sound itself.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.GamepadDropdownAlignment
import com.obnelia.launcher.ui.home.GamepadDropdownConfig
import com.obnelia.launcher.ui.home.GamepadDropdownOption
import com.obnelia.launcher.ui.home.LocalGamepadDropdownHost
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.bringIntoViewOnChildFocus
import com.obnelia.launcher.ui.modifiers.settingsFocusIndicator
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import com.obnelia.launcher.ui.modifiers.settingsSwitchInteractiveFocus
import com.obnelia.launcher.ui.modifiers.settingsTileInteractiveClick
import kotlinx.coroutines.launch

/**
 * Alpha applied to the whole `SettingsDropdownSelector` column when it is disabled, which fades
 * the label, the description and the trigger together.
 */
private const val DISABLED_CONTENT_ALPHA = 0.38f
internal const val SELECTED_ROW_HIGHLIGHT_ALPHA = 0.30f

/**
 * Each option gets an equal share of the row width through `weight(1f)`. An option counts as
 * selected when it equals `selectedOption`, so two equal entries both render checked. An empty
 * list renders an empty row.
 */
@Composable
fun <T> SettingsOptionRow(
    options: List<T>,
    selectedOption: T,
    onOptionSelected: (T) -> Unit,
    optionLabel: @Composable (T) -> String,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    firstItemModifier: Modifier = Modifier,
    verticalPadding: Dp = 12.dp,
    horizontalSpacing: Dp = 8.dp,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
        verticalAlignment = Alignment.Top,
    ) {
        options.forEachIndexed { index, option ->
            val isSelected = option == selectedOption
            val tileShape = RoundedCornerShape(8.dp)

            // Selected chips use the Detached focus style and the others use Attached. Tapping the
            // chip that is already selected still calls `onOptionSelected`.
            LauncherToggleChip(
                checked = isSelected,
                enabled = true,
                modifier = Modifier
                    .weight(1f)
                    .then(if (index == 0) firstItemModifier else Modifier)
                    .settingsTileInteractiveClick(
                        soundManager = soundManager,
                        focusStyle = if (isSelected) SettingsControlFocusStyle.Detached else SettingsControlFocusStyle.Attached,
                        onClick = { onOptionSelected(option) },
                    )
                    .semantics(mergeDescendants = true) {
                        // Descendants are merged, so the label text is announced together with the
                        // radio role and the selected state.
                        role = Role.RadioButton
                        this.selected = isSelected
                    },
                shape = tileShape,
            ) {
                Box(
                    modifier = Modifier.padding(vertical = verticalPadding),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = optionLabel(option),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

/**
 * Dropdown de Settings navegable con gamepad:
 * - Con [LocalGamepadDropdownHost]: las opciones se muestran en el panel del host.
 * - Sin host: cae a un [DropdownMenu] anclado al trigger.
 *
 * @param modifier Modifier aplicado al [Box] raíz del trigger.
 * @param enabled Si es `false`, el trigger no abre el dropdown.
 * @param estimatedItemHeight Altura estimada de cada opción para calcular el alto de la lista al revelarla.
 * @param leadingContent Slot opcional inicial de cada opción.
 * @param trailingContent Slot opcional final de cada opción.
 * @param trigger Slot del trigger; recibe el modifier (con focusRequester), si puede abrirse y el handler `onClick`.
 */
@Composable
fun <T> SettingsGamepadDropdown(
    options: List<T>,
    isOptionSelected: (T) -> Boolean,
    onOptionSelected: (T) -> Unit,
    optionLabel: @Composable (T) -> String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    estimatedItemHeight: Dp = dimensionResource(R.dimen.settings_dropdown_estimated_item_height),
    leadingContent: (@Composable (T) -> Unit)? = null,
    trailingContent: (@Composable (T) -> Unit)? = null,
    trigger: @Composable (triggerModifier: Modifier, triggerEnabled: Boolean, onClick: () -> Unit) -> Unit,
) {
    val localHost = LocalGamepadDropdownHost.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val triggerBringIntoViewRequester = remember { BringIntoViewRequester() }
    // Shared by both paths: the host path sets it true before `show` and false in `onDismissed`,
    // while the fallback path sets it from the trigger click and `onDismissRequest`.
    val expanded = remember { mutableStateOf(false) }
    val selectedItemFocusRequester = remember { FocusRequester() }
    val triggerFocusRequester = remember { FocusRequester() }
    // Written by `onGloballyPositioned` on the trigger. It stays null, and the sizes stay 0, until
    // the trigger's first layout.
    val triggerWindowBounds = remember { mutableStateOf<Rect?>(null) }
    val triggerWidthPx = remember { mutableStateOf(0) }
    val triggerHeightPx = remember { mutableStateOf(0) }
    // Holds the previous value of `expanded`, so the refocus effect reacts only to an
    // open-to-closed change and not to the first composition.
    val wasExpanded = remember { mutableStateOf(false) }

    // Tokens de dimensiones.
    val itemShape = RoundedCornerShape(dimensionResource(R.dimen.settings_dropdown_item_corner_radius))
    val defaultMenuMaxWidth = dimensionResource(R.dimen.view_mode_popup_width)
    val anchorGapPlatform = dimensionResource(R.dimen.gamepad_dropdown_anchor_gap)
    val baseMaxHeight = dimensionResource(R.dimen.gamepad_dropdown_base_max_height)
    val listChrome = dimensionResource(R.dimen.settings_dropdown_reveal_chrome)

    // Labels y estado derivado del form; se calculan sin condicionar `@Composable` calls a host nullable.
    val labelsByIndex = options.map { optionLabel(it) }
    val canOpen = enabled && options.isNotEmpty()
    // When no option matches, `indexOfFirst` returns -1, which is clamped to 0, so the first
    // option takes the selected slot.
    val selectedIndex = options.indexOfFirst(isOptionSelected).coerceAtLeast(0)
    // Example: with a 48dp item height, three options and 16dp of chrome, the value is 160dp
    // unless `baseMaxHeight` is smaller. The result is then rounded to pixels at the current
    // density.
    val baseMaxHeightPx = with(density) {
        minOf(estimatedItemHeight * options.size + listChrome, baseMaxHeight).roundToPx()
    }
    val anchorGapPx = with(density) { anchorGapPlatform.roundToPx() }

    // Construye las opciones del host y muestra su panel; devuelve `false` si no hay host o no se puede abrir.
    val tryOpenOnHost: () -> Boolean = {
        val h = localHost
        if (h == null || !canOpen) {
            false
        } else {
            // Keys are list indexes, so options with the same label still get distinct keys.
            // `isSelected` and the labels are captured when the panel opens and are not rebuilt
            // while it stays open.
            val hostItems = options.mapIndexed { index, option ->
                GamepadDropdownOption(
                    key = index.toString(),
                    label = labelsByIndex[index],
                    isSelected = isOptionSelected(option),
                    hasLeadingContent = leadingContent != null,
                    leadingContent = leadingContent
                        ?.let { content -> @Composable { content(option) } },
                    onSelected = { onOptionSelected(option) },
                )
            }
            expanded.value = true
            // Matches the panel width to the measured trigger width. Before the first layout the
            // width is 0, so the `view_mode_popup_width` token is used.
            val resolvedHostMaxWidth = if (triggerWidthPx.value > 0) {
                with(density) { triggerWidthPx.value.toDp() }
            } else {
                defaultMenuMaxWidth
            }
            // `anchorBoundsProvider` reads `triggerWindowBounds` when the host calls it, so it
            // sees the latest layout. `onDismissed` clears `expanded`, which starts the refocus
            // effect below.
            h.show(
                GamepadDropdownConfig(
                    options = hostItems,
                    width = resolvedHostMaxWidth,
                    triggerFocusRequester = triggerFocusRequester,
                    anchorBoundsProvider = { triggerWindowBounds.value },
                    alignment = GamepadDropdownAlignment.Start,
                    onDismissed = { expanded.value = false },
                ),
            )
            true
        }
    }

    // Abre en el host y, si se mostró, revela el trigger en pantalla.
    val openAnchored: () -> Unit = dropdown@{
        // Without a host, or when the dropdown cannot open, nothing is revealed.
        if (!tryOpenOnHost()) return@dropdown
        // Launched in the remembered composition scope, so the reveal is cancelled if this
        // composable leaves composition. It gets the trigger size read at the moment of opening.
        coroutineScope.launch {
            revealDropdown(
                triggerBringIntoViewRequester = triggerBringIntoViewRequester,
                gapPx = anchorGapPx,
                baseMaxHeightPx = baseMaxHeightPx,
                triggerWidthPx = triggerWidthPx.value,
                triggerHeightPx = triggerHeightPx.value,
            )
        }
    }

    // Cierra el dropdown si deja de poder abrirse.
    LaunchedEffect(canOpen) {
        // Covers options becoming empty or `enabled` turning false while the panel is open.
        if (!canOpen && expanded.value) {
            expanded.value = false
            // The host is told not to refocus, but clearing `expanded` still makes the effect
            // below call `safeRequestFocus` on the trigger.
            localHost?.dismiss(refocusTrigger = false)
        }
    }

    // This effect exists only while there is no host. If the host appears or disappears, the
    // effect enters or leaves composition with it.
    if (localHost == null) {
        // Sin host: al abrir, espera un frame y enfoca la opción seleccionada.
        LaunchedEffect(expanded.value) {
            if (!expanded.value) return@LaunchedEffect
            // Waits one frame so the menu items are composed and the requester is attached.
            // `runCatching` absorbs the exception `requestFocus` throws when no node is attached
            // yet.
            withFrameNanos { }
            runCatching { selectedItemFocusRequester.requestFocus() }
        }
    }

    // Al cerrarse el menú, espera un frame y devuelve el foco al trigger.
    LaunchedEffect(expanded.value) {
        val justClosed = wasExpanded.value && !expanded.value
        if (justClosed) {
            withFrameNanos { }
            triggerFocusRequester.safeRequestFocus()
        }
        // Updated after the check, so the next run compares against this value.
        wasExpanded.value = expanded.value
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The trigger must apply this modifier. If it does not, the bounds stay null and the sizes
        // stay 0, so the panel falls back to the default width, and focus cannot return to the
        // trigger.
        trigger(
            Modifier
                .bringIntoViewRequester(triggerBringIntoViewRequester)
                .onGloballyPositioned {
                    triggerWindowBounds.value = it.boundsInWindow()
                    triggerWidthPx.value = it.size.width
                    triggerHeightPx.value = it.size.height
                }
                .focusRequester(triggerFocusRequester),
            canOpen,
        ) {
            if (!canOpen) return@trigger
            // With a host the panel opens through `openAnchored`; without one only the flag is
            // set, and the `DropdownMenu` below reacts to it.
            if (localHost != null) openAnchored() else expanded.value = true
        }

        if (localHost == null) {
            // Gating on `canOpen` here hides the menu in the same frame that `canOpen` turns
            // false, before the effect above clears the flag.
            DropdownMenu(
                expanded = expanded.value && canOpen,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.background(MaterialTheme.colorScheme.surface),
            ) {
                SettingsGamepadDropdownContent(
                    options = options,
                    isOptionSelected = isOptionSelected,
                    onOptionSelected = onOptionSelected,
                    selectedIndex = selectedIndex,
                    selectedItemFocusRequester = selectedItemFocusRequester,
                    itemShape = itemShape,
                    leadingContent = leadingContent,
                    trailingContent = trailingContent,
                    labelsByIndex = labelsByIndex,
                    expanded = expanded,
                )
            }
        }
    }
}

/**
 * Selector colapsable de Settings: trigger compacto + popup.
 */
@Composable
fun <T> SettingsDropdownSelector(
    label: String,
    description: String,
    options: List<T>,
    selected: T,
    onSelected: (T) -> Unit,
    displayText: @Composable (T) -> String,
    enabled: Boolean = true,
    leadingContent: (@Composable (T) -> Unit)? = null,
) {
    // Selection is tested with `==` against `selected`, and `displayText` serves both as the
    // option labels and as the trigger text.
    val soundManager = LocalSoundManager.current
    val controlSpacing = dimensionResource(R.dimen.scraping_media_type_row_spacing)
    val selectorCorner = dimensionResource(R.dimen.game_options_corner_radius_sm)
    val selectorHorizontalPadding = dimensionResource(R.dimen.spacing_medium)
    val selectorVerticalPadding = dimensionResource(R.dimen.list_settings_title_spacing)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else DISABLED_CONTENT_ALPHA),
        verticalArrangement = Arrangement.spacedBy(controlSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
        Text(
            text = description,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        SettingsGamepadDropdown(
            options = options,
            isOptionSelected = { it == selected },
            onOptionSelected = onSelected,
            optionLabel = displayText,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            leadingContent = leadingContent,
        ) { triggerModifier, triggerEnabled, onClick ->
            LauncherSettingsSurface(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(triggerModifier)
                    .then(
                        if (triggerEnabled) {
                            // The click modifier is attached only while the trigger can open, so a
                            // disabled selector or an empty option list leaves the surface without
                            // a click handler.
                            Modifier.settingsInteractiveClick(
                                soundManager = soundManager,
                                shape = RoundedCornerShape(selectorCorner),
                                onClick = onClick,
                            )
                        } else {
                            Modifier
                        },
                    ),
                role = SettingsSurfaceRole.Field,
                shape = RoundedCornerShape(selectorCorner),
            ) {
                // Shows `displayText(selected)`, so the trigger follows the caller's value rather
                // than the dropdown's internal state.
                SettingsDropdownSelectorContent(
                    horizontalPadding = selectorHorizontalPadding,
                    verticalPadding = selectorVerticalPadding,
                    displayText = displayText,
                    selected = selected,
                )
            }
        }
    }
}

/**
 * Makes the card a focus group that restores focus to the last focused child when focus re-enters
 * it. It also draws the settings focus indicator and scrolls the card into view when a child gains
 * focus.
 */
fun Modifier.settingsSelectionCardContainer(): Modifier =
    fillMaxWidth()
        .focusRestorer()
        .focusGroup()
        .settingsFocusIndicator()
        .bringIntoViewOnChildFocus()

/**
 * Only the switch is interactive: the text column takes the remaining width and has no click of
 * its own. A null or blank description is not drawn, and a null `textStyle` falls back to
 * `bodyLarge`.
 */
@Composable
fun SettingsToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    description: String? = null,
    enabled: Boolean = true,
    textStyle: TextStyle? = null,
    contentDescription: String? = null,
    switchModifier: Modifier = Modifier,
    minimumInteractiveSize: Dp = 0.dp,
    focusLabel: String? = null,
    switchStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Detached,
) {
    val labelStyle = textStyle ?: MaterialTheme.typography.bodyLarge

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_medium)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.scraping_media_type_row_spacing)),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = label, style = labelStyle)
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        SettingsSwitch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            soundManager = soundManager,
            modifier = switchModifier,
            enabled = enabled,
            contentDescription = contentDescription,
            minimumInteractiveSize = minimumInteractiveSize,
            focusLabel = focusLabel,
            style = switchStyle,
        )
    }
}

/**
 * The default `minimumInteractiveSize` of 0dp overrides Material's minimum touch target inside
 * this provider, so the switch gets no extra padding unless the caller asks for it.
 */
@Composable
fun SettingsSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String? = null,
    minimumInteractiveSize: Dp = 0.dp,
    focusLabel: String? = null,
    style: SettingsControlFocusStyle = SettingsControlFocusStyle.Detached,
) {
    // `focusLabel` is passed to the focus modifier as its node id, together with the sound manager
    // and the focus style.
    val baseModifier = modifier.settingsSwitchInteractiveFocus(
        soundManager = soundManager,
        focusNodeId = focusLabel,
        focusStyle = style,
    )
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides minimumInteractiveSize) {
        // The selection sound plays before `onCheckedChange`, so it sounds even if the callback
        // rejects the change.
        Switch(
            checked = checked,
            onCheckedChange = { next ->
                soundManager.playSelectionSound()
                onCheckedChange(next)
            },
            modifier = if (contentDescription != null) baseModifier.then(
                Modifier.semantics(mergeDescendants = false) {
                    // Added only when `contentDescription` is non-null, and without merging
                    // descendants, so the switch keeps its own semantics.
                    this.contentDescription = contentDescription
                },
            ) else baseModifier,
            enabled = enabled,
        )
    }
}

/**
 * Wraps the switch content in a section card with no title and zero spacing.
 */
@Composable
fun SettingsSwitchCard(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    description: String? = null,
) {
    SettingsSectionCard(title = null, modifier = modifier, spacing = 0.dp) {
        SettingsSwitchCardContent(
            label = label,
            checked = checked,
            onCheckedChange = onCheckedChange,
            soundManager = soundManager,
            description = description,
        )
    }
}

/**
 * Chip seleccionable de Settings; el click solo se propaga si está habilitado.
 */
@Composable
fun SettingsChipItem(
    label: String,
    checked: Boolean,
    onClick: () -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(8.dp)
    // Uses the same focus style choice as the option row: Detached when checked, Attached
    // otherwise.
    LauncherToggleChip(
        checked = checked,
        enabled = enabled,
        modifier = modifier.settingsTileInteractiveClick(
            soundManager = soundManager,
            focusStyle = if (checked) SettingsControlFocusStyle.Detached else SettingsControlFocusStyle.Attached,
            onClick = { if (enabled) onClick() },
        ),
        shape = shape,
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Limited to one line, so a long label does not make the chip grow taller than its
            // siblings.
            Text(text = label, maxLines = 1, style = MaterialTheme.typography.labelLarge)
        }
    }
}
