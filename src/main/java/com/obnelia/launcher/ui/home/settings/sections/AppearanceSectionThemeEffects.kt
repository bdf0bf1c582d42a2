/*
 * Renders the settings card for background image blur and dimming, plus a checklist of auto-hide
 * targets that uses the same chip layout. All effect values and target sets come from the caller
 * and leave only through callbacks. The one piece of state kept here is whether each effect's
 * detail panel is expanded. Each effect has a header row with a settings button and a switch. Its
 * slider and target checklist appear only while the effect is both enabled and expanded. Targets
 * are held as sets of preference-key strings, and each checkbox sends back a new copy of the set
 * with one key added or removed.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.AutoHideTarget
import com.obnelia.launcher.ui.home.background.BackgroundImageEffectTarget
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.home.settings.SettingsSwitch
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus

/**
 * Alpha applied to the surfaceVariant color behind every target chip in both checklists, so the
 * chip backing is tinted rather than opaque.
 */
private const val BACKGROUND_EFFECT_TARGET_CHIP_SURFACE_ALPHA = 0.35f

/**
 * Lays out blur first and dimming second inside one card. Each block is a header row followed,
 * when shown, by a slider and a target checklist. The incoming values and sets are passed straight
 * through and never changed here.
 */
@Composable
fun BackgroundImageEffectsSection(
    blurEnabled: Boolean,
    blurRadiusDp: Float,
    blurTargets: Set<String>,
    onBlurEnabledChanged: (Boolean) -> Unit,
    onBlurRadiusChanged: (Float) -> Unit,
    onBlurTargetsChanged: (Set<String>) -> Unit,
    dimmingEnabled: Boolean,
    dimmingAmount: Float,
    dimmingTargets: Set<String>,
    onDimmingEnabledChanged: (Boolean) -> Unit,
    onDimmingAmountChanged: (Float) -> Unit,
    onDimmingTargetsChanged: (Set<String>) -> Unit,
    soundManager: SoundManager,
) {
    val cardCornerRadius = dimensionResource(R.dimen.settings_card_corner_radius)
    val cardElevation = dimensionResource(R.dimen.settings_card_elevation)
    // Passed to the card as its content padding.
    val cardInnerPadding = dimensionResource(R.dimen.settings_card_inner_padding)
    val blurTitle = stringResource(R.string.settings_background_blur_title)
    val dimmingTitle = stringResource(R.string.settings_background_dimming_title)
    // Both sliders use one format string filled with the effect's title, so their accessibility
    // labels differ only by that title.
    val blurAmountContentDescription = stringResource(R.string.settings_background_effect_amount, blurTitle)
    val dimmingAmountContentDescription = stringResource(R.string.settings_background_effect_amount, dimmingTitle)
    // Built directly in composition and not inside remember, because stringResource is a
    // composable call. The order of this list is the order the chips appear in.
    val targetOptions =
        listOf(
            BackgroundImageEffectTarget.PlatformBackground to
                stringResource(R.string.settings_background_effect_target_platform),
            BackgroundImageEffectTarget.CustomWallpaper to
                stringResource(R.string.settings_background_effect_target_wallpaper),
            BackgroundImageEffectTarget.SystemWallpaper to
                stringResource(R.string.settings_background_effect_target_system_wallpaper),
            BackgroundImageEffectTarget.Fanart to
                stringResource(R.string.settings_background_effect_target_fanart),
            BackgroundImageEffectTarget.Screenshot to
                stringResource(R.string.settings_background_effect_target_screenshot),
            BackgroundImageEffectTarget.Video to
                stringResource(R.string.settings_background_effect_target_video),
        )
    // The system wallpaper target is offered for dimming only.
    val blurTargetOptions =
        targetOptions.filter { (target, _) -> target != BackgroundImageEffectTarget.SystemWallpaper }
    // Held with remember rather than rememberSaveable, so both panels start collapsed again
    // whenever this section leaves composition or is recreated.
    var blurSettingsExpanded by remember { mutableStateOf(false) }
    var dimmingSettingsExpanded by remember { mutableStateOf(false) }
    SettingsSectionCard(
        title = stringResource(R.string.settings_background_image_effects_title),
        description = stringResource(R.string.settings_background_image_effects_description),
        modifier = Modifier.fillMaxWidth(),
        contentPadding = cardInnerPadding,
    ) {
        // The expand callback flips the flag itself, because the header row reports a tap and not
        // a new value.
        BackgroundEffectHeaderRow(
            title = blurTitle,
            enabled = blurEnabled,
            expanded = blurSettingsExpanded,
            onExpandedChanged = { blurSettingsExpanded = !blurSettingsExpanded },
            onEnabledChanged = { enabled ->
                onBlurEnabledChanged(enabled)
                if (!enabled) {
                    // Resetting on disable means that turning blur back on shows the panel closed.
                    // The check on the next block already hides it while disabled, but without
                    // this reset it would reopen on re-enable.
                    blurSettingsExpanded = false
                }
            },
            soundManager = soundManager,
        )
        // Both flags are required, so a leftover expanded flag never shows the controls while blur
        // is off.
        if (blurEnabled && blurSettingsExpanded) {
            // The blur radius spans 0 to 8 dp, and its current value appears only in the title
            // because valueLabel is null.
            SettingsSliderField(
                value = blurRadiusDp,
                onValueChange = onBlurRadiusChanged,
                title = stringResource(R.string.settings_background_blur_amount_value, blurRadiusDp),
                valueRange = 0f..8f,
                modifier =
                    Modifier.settingsInteractiveFocus(soundManager),
                slideContentDescription = blurAmountContentDescription,
                valueLabel = null,
            )
            // This checklist gets the filtered option list, so no system wallpaper chip is shown.
            // A system wallpaper key already in blurTargets is still kept when other chips toggle,
            // because the checklist copies the whole set.
            BackgroundEffectTargetChecklist(
                title = stringResource(R.string.settings_background_effect_targets_title),
                selectedTargetKeys = blurTargets,
                targetOptions = blurTargetOptions,
                onTargetsChanged = onBlurTargetsChanged,
                soundManager = soundManager,
            )
        }
        // Mirrors the blur header, with its own expansion flag.
        BackgroundEffectHeaderRow(
            title = dimmingTitle,
            enabled = dimmingEnabled,
            expanded = dimmingSettingsExpanded,
            onExpandedChanged = { dimmingSettingsExpanded = !dimmingSettingsExpanded },
            onEnabledChanged = { enabled ->
                onDimmingEnabledChanged(enabled)
                if (!enabled) {
                    // Same collapse-on-disable reset as for blur.
                    dimmingSettingsExpanded = false
                }
            },
            soundManager = soundManager,
        )
        if (dimmingEnabled && dimmingSettingsExpanded) {
            // The dimming amount is stored as a fraction capped at 0.5, and the title shows it as
            // a whole percent. For example, 0.25 × 100 gives 25, and 0.5 gives 50. toInt
            // truncates, and coerceIn shows a negative stored value as 0.
            SettingsSliderField(
                value = dimmingAmount,
                onValueChange = onDimmingAmountChanged,
                title =
                    stringResource(
                        R.string.settings_background_dimming_amount_value,
                        (dimmingAmount * 100f).toInt().coerceIn(0, 100),
                    ),
                valueRange = 0f..0.5f,
                modifier =
                    Modifier.settingsInteractiveFocus(soundManager),
                slideContentDescription = dimmingAmountContentDescription,
                valueLabel = null,
            )
            // Dimming gets the full option list, system wallpaper included.
            BackgroundEffectTargetChecklist(
                title = stringResource(R.string.settings_background_effect_targets_title),
                selectedTargetKeys = dimmingTargets,
                targetOptions = targetOptions,
                onTargetsChanged = onDimmingTargetsChanged,
                soundManager = soundManager,
            )
        }
    }
}

/**
 * Places the title on the left and, on the right, a settings button beside an on/off switch. The
 * button is disabled while the effect is off, so its panel cannot be opened then.
 */
@Composable
fun BackgroundEffectHeaderRow(
    title: String,
    enabled: Boolean,
    expanded: Boolean,
    onExpandedChanged: () -> Unit,
    onEnabledChanged: (Boolean) -> Unit,
    soundManager: SoundManager,
) {
    val itemSpacing = dimensionResource(R.dimen.settings_item_spacing)
    val iconButtonSize = dimensionResource(R.dimen.settings_background_effects_icon_button_size)
    // Accessibility label for the switch, formatted with the effect title.
    val enableContentDescription = stringResource(R.string.settings_background_effect_enable, title)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tap carries no value. The caller decides what toggling means.
            IconButton(
                onClick = onExpandedChanged,
                enabled = enabled,
                modifier =
                    Modifier
                        .size(iconButtonSize)
                        .settingsCircleInteractiveFocus(soundManager),
            ) {
                // The description names the action a tap will take: hide when the panel is
                // expanded, show when it is collapsed.
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription =
                        if (expanded) {
                            stringResource(R.string.settings_background_effect_hide_settings, title)
                        } else {
                            stringResource(R.string.settings_background_effect_show_settings, title)
                        },
                    tint =
                        if (enabled && expanded) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                )
            }
            // The switch's new state goes directly to the caller's callback.
            SettingsSwitch(
                checked = enabled,
                onCheckedChange = onEnabledChanged,
                soundManager = soundManager,
                contentDescription = enableContentDescription,
            )
        }
    }
}

/**
 * Shows one checkbox chip per option, checked when the option's preferenceKey is in
 * selectedTargetKeys. The incoming set is never edited; each toggle sends a fresh set. Keys that
 * match no listed option are never displayed but are kept in every set sent back.
 */
@Composable
fun BackgroundEffectTargetChecklist(
    title: String,
    selectedTargetKeys: Set<String>,
    targetOptions: List<Pair<BackgroundImageEffectTarget, String>>,
    onTargetsChanged: (Set<String>) -> Unit,
    soundManager: SoundManager,
) {
    // These dimensions are shared with AutoHideTargetChecklist, so both checklists look alike.
    val groupSpacing = dimensionResource(R.dimen.settings_background_effects_target_group_spacing)
    val itemSpacing = dimensionResource(R.dimen.settings_item_spacing)
    val itemCornerRadius = dimensionResource(R.dimen.settings_background_effects_target_item_corner_radius)
    val itemHorizontalPadding =
        dimensionResource(R.dimen.settings_background_effects_target_item_padding_horizontal)
    val itemVerticalPadding =
        dimensionResource(R.dimen.settings_background_effects_target_item_padding_vertical)
    Column(
        verticalArrangement = Arrangement.spacedBy(groupSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Chips wrap onto further lines when the width runs out, with equal spacing across and
        // down.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            verticalArrangement = Arrangement.spacedBy(itemSpacing),
        ) {
            // checked is recomputed from the caller's set on each composition. If the callback
            // does not feed an updated set back, the box will not change.
            targetOptions.forEach { (target, label) ->
                val checked = target.preferenceKey in selectedTargetKeys
                // Accessibility label for this chip's checkbox, formatted with the target's label.
                val targetDescription = stringResource(R.string.settings_background_effect_target_toggle, label)
                // background comes before padding in the chain, so the rounded tint covers the
                // padded area around the checkbox and text.
                Row(
                    modifier =
                        Modifier
                            .background(
                                color =
                                    MaterialTheme.colorScheme.surfaceVariant
                                        .copy(alpha = BACKGROUND_EFFECT_TARGET_CHIP_SURFACE_ALPHA),
                                shape = RoundedCornerShape(itemCornerRadius),
                            ).padding(
                                horizontal = itemHorizontalPadding,
                                vertical = itemVerticalPadding,
                            ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the checkbox reacts to input. The Row and its text have no click
                    // handling.
                    Checkbox(
                        checked = checked,
                        onCheckedChange = { isChecked ->
                            onTargetsChanged(
                                selectedTargetKeys.toMutableSet().apply {
                                    // Example: with {a, b} selected, unchecking b sends {a}.
                                    // Adding a key that is already present leaves the set
                                    // unchanged, because sets ignore duplicates.
                                    if (isChecked) add(target.preferenceKey) else remove(target.preferenceKey)
                                },
                            )
                        },
                        modifier =
                            Modifier
                                .settingsInteractiveFocus(soundManager)
                                .semantics {
                                    // Gives the checkbox its own spoken label, since the text
                                    // beside it is a separate node.
                                    contentDescription = targetDescription
                                },
                    )
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * The same chip checklist, fed from AutoHideTarget entries instead of a caller-supplied option
 * list.
 */
@Composable
fun AutoHideTargetChecklist(
    title: String,
    selectedTargetKeys: Set<String>,
    onTargetsChanged: (Set<String>) -> Unit,
    soundManager: SoundManager,
) {
    val groupSpacing = dimensionResource(R.dimen.settings_background_effects_target_group_spacing)
    val itemSpacing = dimensionResource(R.dimen.settings_item_spacing)
    val itemCornerRadius = dimensionResource(R.dimen.settings_background_effects_target_item_corner_radius)
    val itemHorizontalPadding =
        dimensionResource(R.dimen.settings_background_effects_target_item_padding_horizontal)
    val itemVerticalPadding =
        dimensionResource(R.dimen.settings_background_effects_target_item_padding_vertical)
    val targetOptions =
        remember {
            // Chips follow the enum's declaration order. The when is exhaustive over the enum, so
            // adding an entry without a label case fails to compile.
            AutoHideTarget.entries.map { target ->
                target to
                    when (target) {
                        AutoHideTarget.PlatformSlides ->
                            R.string.settings_auto_hide_target_platform_slides
                        AutoHideTarget.PlatformGrid ->
                            R.string.settings_auto_hide_target_platform_grid
                        AutoHideTarget.GameList ->
                            R.string.settings_auto_hide_target_game_list
                        AutoHideTarget.GameGrid ->
                            R.string.settings_auto_hide_target_game_grid
                        AutoHideTarget.GameCarousel ->
                            R.string.settings_auto_hide_target_game_carousel
                    }
            }
        }
    Column(
        verticalArrangement = Arrangement.spacedBy(groupSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
        )
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            verticalArrangement = Arrangement.spacedBy(itemSpacing),
        ) {
            targetOptions.forEach { (target, labelRes) ->
                val label = stringResource(labelRes)
                val checked = target.preferenceKey in selectedTargetKeys
                val targetDescription =
                    stringResource(R.string.settings_auto_hide_target_toggle, label)
                // The same tinted, rounded chip as in BackgroundEffectTargetChecklist.
                Row(
                    modifier =
                        Modifier
                            .background(
                                color =
                                    MaterialTheme.colorScheme.surfaceVariant
                                        .copy(alpha = BACKGROUND_EFFECT_TARGET_CHIP_SURFACE_ALPHA),
                                shape = RoundedCornerShape(itemCornerRadius),
                            ).padding(
                                horizontal = itemHorizontalPadding,
                                vertical = itemVerticalPadding,
                            ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = checked,
                        onCheckedChange = { isChecked ->
                            onTargetsChanged(
                                selectedTargetKeys.toMutableSet().apply {
                                    // Same copy-and-toggle as the background checklist: only this
                                    // target's key changes, and every other key passes through
                                    // untouched.
                                    if (isChecked) add(target.preferenceKey) else remove(target.preferenceKey)
                                },
                            )
                        },
                        modifier =
                            Modifier
                                .settingsInteractiveFocus(soundManager)
                                .semantics {
                                    // Spoken label for this checkbox, separate from the visible
                                    // text node.
                                    contentDescription = targetDescription
                                },
                    )
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
