/*
 * Builds the carousel layout part of the appearance settings as a fixed sequence of Compose
 * settings controls, each showing a value from CarouselLayoutConfig and passing the user's choice
 * to the matching callback. CarouselLayoutOptions reads every value and callback once per
 * composition and composes the subsections in order; title-related callbacks come from the nested
 * callbacks.title group, the rest from callbacks directly. The file keeps no state of its own, so
 * a control shows a new value only after the caller recomposes it with an updated config. Private
 * helpers return early to hide options that do not apply, such as the title anchor and content
 * order when the title is Hidden. Changing horizontal alignment can also emit a reverse-order
 * change.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitleAnchor
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselTitleStyle
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.carouselFocusScaleLabel
import com.obnelia.launcher.ui.home.metadata.GameMetadataFieldToggles
import com.obnelia.launcher.ui.home.reversedOrderAfterAlignmentChange
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.home.settings.SettingsSubsection
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsTileInteractiveClick

/**
 * Turns a height ratio into a whole percent for the slider label: 0.75 becomes 75, and toInt
 * truncates toward zero, so the 0.5..1.0 range reads 50 to 100.
 */
private const val PERCENT_PER_RATIO = 100

/**
 * Composes the carousel settings top to bottom in the order of the calls below, so moving a call
 * moves that control on screen. The two sliders in CarouselSizeOptions take no SoundManager; every
 * other control here is passed the same soundManager.
 */
@Suppress("LongMethod", "LongParameterList")
@Composable
internal fun CarouselLayoutOptions(
    carouselLayoutConfig: CarouselLayoutConfig,
    callbacks: AppearanceCarouselViewCallbacks,
    soundManager: SoundManager
) {
    // Callbacks and config fields are copied into locals so the calls below can pass them by name;
    // nothing is derived or validated here.
    val onCarouselVerticalAlignmentChanged = callbacks.onCarouselVerticalAlignmentChanged
    val onCarouselHorizontalAlignmentChanged = callbacks.onCarouselHorizontalAlignmentChanged
    val onReverseOrderWhenRightAlignedChanged = callbacks.onReverseOrderWhenRightAlignedChanged
    val onCarouselTitlePositionChanged = callbacks.title.onCarouselTitlePositionChanged
    val onCarouselTitleAnchorChanged = callbacks.title.onCarouselTitleAnchorChanged
    val onCarouselMetadataFirstChanged = callbacks.title.onCarouselMetadataFirstChanged
    val onCarouselNameDisplayChanged = callbacks.title.onCarouselNameDisplayChanged
    val onCarouselBalancedLogoChanged = callbacks.title.onCarouselBalancedLogoChanged
    val onCarouselShowAchievementsChanged: (Boolean) -> Unit = callbacks.title.onCarouselShowAchievementsChanged
    val onCarouselTitleStyleChanged = callbacks.title.onCarouselTitleStyleChanged
    val onCarouselHeightRatioChanged = callbacks.onCarouselHeightRatioChanged
    val onCarouselFocusScaleChanged: (Float) -> Unit = callbacks.onCarouselFocusScaleChanged
    val onCarouselAnimateActiveCardChanged = callbacks.onCarouselAnimateActiveCardChanged
    val onCarouselShowCardOutlineChanged = callbacks.onCarouselShowCardOutlineChanged
    val onCarouselTitleReadabilityShadingEnabledChanged =
        callbacks.title.onCarouselTitleReadabilityShadingEnabledChanged
    val onCarouselTitleReadabilityShadingStrengthChanged =
        callbacks.title.onCarouselTitleReadabilityShadingStrengthChanged
    val onCarouselMetadataFieldsChanged = callbacks.onCarouselMetadataFieldsChanged
    // Config values are read fresh on each composition, so a new carouselLayoutConfig from the
    // caller updates every control together.
    val verticalAlignment = carouselLayoutConfig.verticalAlignment
    val horizontalAlignment = carouselLayoutConfig.horizontalAlignment
    val reverseOrderWhenRightAligned = carouselLayoutConfig.reverseOrderWhenRightAligned
    val titlePosition = carouselLayoutConfig.titlePosition
    val titleAnchor = carouselLayoutConfig.titleAnchor
    val metadataFirst = carouselLayoutConfig.metadataFirst
    val nameDisplay = carouselLayoutConfig.nameDisplay
    val balancedLogo = carouselLayoutConfig.balancedLogo
    val showAchievements = carouselLayoutConfig.showAchievements
    val titleStyle = carouselLayoutConfig.titleStyle
    val heightRatio = carouselLayoutConfig.heightRatio
    val focusScale = carouselLayoutConfig.focusScale
    val animateActiveCard = carouselLayoutConfig.animateActiveCard
    val showCardOutline = carouselLayoutConfig.showCardOutline
    val titleReadabilityShadingEnabled = carouselLayoutConfig.titleReadabilityShadingEnabled
    val titleReadabilityShadingStrength = carouselLayoutConfig.titleReadabilityShadingStrength
    val metadataFields = carouselLayoutConfig.metadataFields

    SettingsSubsection(
        title = stringResource(R.string.settings_carousel_vertical_alignment),
        description = stringResource(R.string.settings_carousel_vertical_alignment_desc)
    ) {
        // Options follow the enum's declaration order, so reordering CarouselVerticalAlignment
        // changes the order of the buttons.
        SettingsOptionRow(
            options = enumValues<CarouselVerticalAlignment>().toList(),
            selectedOption = verticalAlignment,
            onOptionSelected = onCarouselVerticalAlignmentChanged,
            soundManager = soundManager,
            optionLabel = { alignment -> verticalAlignmentLabel(alignment) }
        )
    }
    // The alignment handler below is remembered with reverseOrderWhenRightAligned as a key,
    // because the lambda captures that flag; without the key it would keep passing the value from
    // its first composition to reversedOrderAfterAlignmentChange.
    SettingsSubsection(
        title = stringResource(R.string.settings_carousel_horizontal_alignment),
        description = stringResource(R.string.settings_carousel_horizontal_alignment_desc)
    ) {
        // Changing the alignment may also update the reverse-order setting.
        val onAlignmentSelected: (com.obnelia.launcher.ui.home.CarouselHorizontalAlignment) -> Unit = remember(
            onCarouselHorizontalAlignmentChanged,
            onReverseOrderWhenRightAlignedChanged,
            reverseOrderWhenRightAligned
        ) {
            { alignment: com.obnelia.launcher.ui.home.CarouselHorizontalAlignment ->
                onCarouselHorizontalAlignmentChanged(alignment)
                // A null result means the reverse-order flag should stay as it is, so the let call
                // skips the second callback; the alignment callback always runs first.
                reversedOrderAfterAlignmentChange(alignment, reverseOrderWhenRightAligned)?.let(
                    onReverseOrderWhenRightAlignedChanged
                )
            }
        }
        // Uses the remembered handler rather than onCarouselHorizontalAlignmentChanged directly,
        // so a selection also goes through the reverse-order step above.
        SettingsOptionRow(
            options = enumValues<CarouselHorizontalAlignment>().toList(),
            selectedOption = horizontalAlignment,
            onOptionSelected = onAlignmentSelected,
            soundManager = soundManager,
            optionLabel = { alignment -> horizontalAlignmentLabel(alignment) }
        )
    }
    // Placed right after the horizontal alignment row so the right-alignment tile appears beneath
    // it once Right is chosen; it composes nothing for other alignments.
    CarouselReverseOrderOptions(
        reverseOrderWhenRightAligned = reverseOrderWhenRightAligned,
        horizontalAlignment = horizontalAlignment,
        onReverseOrderWhenRightAlignedChanged = onReverseOrderWhenRightAlignedChanged,
        soundManager = soundManager
    )
    SettingsSubsection(
        title = stringResource(R.string.settings_carousel_title_position),
        description = stringResource(R.string.settings_carousel_title_position_desc)
    ) {
        SettingsOptionRow(
            options = enumValues<CarouselTitlePosition>().toList(),
            selectedOption = titlePosition,
            onOptionSelected = onCarouselTitlePositionChanged,
            soundManager = soundManager,
            optionLabel = { position -> titlePositionLabel(position) }
        )
    }
    // Both this call and the content order call below compose nothing while titlePosition is
    // Hidden, so picking Hidden above removes them on the next recomposition.
    CarouselTitleAnchorOptions(
        titlePosition = titlePosition,
        titleAnchor = titleAnchor,
        onCarouselTitleAnchorChanged = onCarouselTitleAnchorChanged,
        soundManager = soundManager
    )
    CarouselContentOrderOptions(
        titlePosition = titlePosition,
        metadataFirst = metadataFirst,
        onCarouselMetadataFirstChanged = onCarouselMetadataFirstChanged,
        soundManager = soundManager
    )
    SettingsSubsection(
        title = stringResource(R.string.settings_carousel_name_display),
        description = stringResource(R.string.settings_carousel_name_display_desc)
    ) {
        // CarouselNameDisplay.entries gives the options in declaration order, the same order
        // enumValues would give.
        SettingsOptionRow(
            options = CarouselNameDisplay.entries,
            selectedOption = nameDisplay,
            onOptionSelected = onCarouselNameDisplayChanged,
            soundManager = soundManager,
            optionLabel = { nameDisplayLabel(it) }
        )
    }
    // Logo sizing and achievements are grouped in one helper; see CarouselInformationOptions for
    // the order of the logo choices.
    CarouselInformationOptions(
        balancedLogo = balancedLogo,
        showAchievements = showAchievements,
        onCarouselBalancedLogoChanged = onCarouselBalancedLogoChanged,
        onCarouselShowAchievementsChanged = onCarouselShowAchievementsChanged,
        soundManager = soundManager
    )
    CarouselTitleStyleOptions(
        titleStyle = titleStyle,
        onCarouselTitleStyleChanged = onCarouselTitleStyleChanged,
        soundManager = soundManager
    )
    // Only sliders are composed here, which is why no SoundManager is passed.
    CarouselSizeOptions(
        heightRatio = heightRatio,
        onCarouselHeightRatioChanged = onCarouselHeightRatioChanged,
        focusScale = focusScale,
        onCarouselFocusScaleChanged = onCarouselFocusScaleChanged
    )
    SettingsToggleRow(
        label = stringResource(R.string.carousel_animate_active_card),
        description = stringResource(R.string.carousel_animate_active_card_description),
        checked = animateActiveCard,
        onCheckedChange = onCarouselAnimateActiveCardChanged,
        soundManager = soundManager,
        textStyle = MaterialTheme.typography.titleMedium
    )
    SettingsToggleRow(
        label = stringResource(R.string.settings_game_card_outline),
        description = stringResource(R.string.settings_game_card_outline_description),
        checked = showCardOutline,
        onCheckedChange = onCarouselShowCardOutlineChanged,
        soundManager = soundManager,
        textStyle = MaterialTheme.typography.titleMedium
    )
    // The shading toggle and its strength are handled together; the description is resolved here
    // and passed in as text.
    TitleReadabilityShadingOptions(
        shadingEnabled = titleReadabilityShadingEnabled,
        strength = titleReadabilityShadingStrength,
        onShadingEnabledChanged = onCarouselTitleReadabilityShadingEnabledChanged,
        onStrengthChanged = onCarouselTitleReadabilityShadingStrengthChanged,
        soundManager = soundManager,
        description = stringResource(R.string.settings_carousel_title_readability_shading_desc)
    )
    // The selected metadata fields are handed over whole, and onCarouselMetadataFieldsChanged
    // receives whatever that component reports.
    GameMetadataFieldToggles(
        selected = metadataFields,
        onChanged = onCarouselMetadataFieldsChanged,
        soundManager = soundManager
    )
}

/**
 * Lets the user pick where the title is anchored, but only while a title is shown.
 */
@Composable
private fun CarouselTitleAnchorOptions(
    titlePosition: CarouselTitlePosition,
    titleAnchor: CarouselTitleAnchor,
    onCarouselTitleAnchorChanged: (CarouselTitleAnchor) -> Unit,
    soundManager: SoundManager
) {
    // Returning before SettingsSubsection means neither the heading nor the options are composed,
    // so no space is left behind.
    if (titlePosition == CarouselTitlePosition.Hidden) return
    SettingsSubsection(
        title = stringResource(R.string.carousel_title_anchor_title),
        description = stringResource(R.string.carousel_title_anchor_description)
    ) {
        SettingsOptionRow(
            options = CarouselTitleAnchor.entries,
            selectedOption = titleAnchor,
            onOptionSelected = onCarouselTitleAnchorChanged,
            soundManager = soundManager,
            optionLabel = { titleAnchorLabel(it) }
        )
    }
}

/**
 * Shows one button per CarouselTitleStyle entry, in declaration order, with the current style
 * selected.
 */
@Composable
private fun CarouselTitleStyleOptions(
    titleStyle: CarouselTitleStyle,
    onCarouselTitleStyleChanged: (CarouselTitleStyle) -> Unit,
    soundManager: SoundManager
) {
    SettingsSubsection(
        title = stringResource(R.string.settings_carousel_title_style),
        description = stringResource(R.string.settings_carousel_title_style_desc)
    ) {
        SettingsOptionRow(
            options = CarouselTitleStyle.entries,
            selectedOption = titleStyle,
            onOptionSelected = onCarouselTitleStyleChanged,
            soundManager = soundManager,
            optionLabel = { titleStyleLabel(it) }
        )
    }
}

/**
 * Shows a single tile that toggles reverseOrderWhenRightAligned; it exists only under right
 * alignment, matching the setting's meaning.
 */
@Composable
private fun CarouselReverseOrderOptions(
    reverseOrderWhenRightAligned: Boolean,
    horizontalAlignment: CarouselHorizontalAlignment,
    onReverseOrderWhenRightAlignedChanged: (Boolean) -> Unit,
    soundManager: SoundManager
) {
    // For Left or any other alignment nothing is composed, yet the stored flag keeps its value
    // until changed here or by the alignment handler.
    if (horizontalAlignment != CarouselHorizontalAlignment.Right) return
    SettingsSubsection(
        title = stringResource(R.string.settings_carousel_right_alignment_behavior),
        description = stringResource(R.string.settings_carousel_right_alignment_behavior_desc)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The tile fills the row through weight(1f). Its onClick is remembered with the
            // current flag as a key and sends the negated value, so a tile showing true sends
            // false; without the key a second click would resend the same value.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .settingsTileInteractiveClick(
                        soundManager = soundManager,
                        focusStyle = if (reverseOrderWhenRightAligned) {
                            // The focus style follows the flag: Detached while reverse order is
                            // on, Attached while it is off.
                            SettingsControlFocusStyle.Detached
                        } else {
                            SettingsControlFocusStyle.Attached
                        },
                        onClick = remember(
                            onReverseOrderWhenRightAlignedChanged,
                            reverseOrderWhenRightAligned
                        ) {
                            { onReverseOrderWhenRightAlignedChanged(!reverseOrderWhenRightAligned) }
                        }
                    ),
                shape = RoundedCornerShape(8.dp),
                color = if (reverseOrderWhenRightAligned) {
                    // The enabled state uses primaryContainer and the disabled state
                    // surfaceVariant, so the tile's colour alone shows the current setting.
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                }
            ) {
                // The content reads the same flag, so its text or icon changes together with the
                // tile colour.
                CarouselReverseOrderOptionContent(enabled = reverseOrderWhenRightAligned)
            }
        }
    }
}

/**
 * Two sliders with fixed ranges: height ratio from 0.5 to 1.0 in 0.05 steps, which is 11
 * positions, and focus scale from 1.0 to 2.0 in 0.1 steps, also 11 positions.
 */
@Suppress("MagicNumber")
@Composable
private fun CarouselSizeOptions(
    heightRatio: Float,
    onCarouselHeightRatioChanged: (Float) -> Unit,
    focusScale: Float,
    onCarouselFocusScaleChanged: (Float) -> Unit
) {
    // The value is shown as a percent: a heightRatio of 0.8 reaches the string resource as 80.
    SettingsSliderField(
        title = stringResource(R.string.carousel_scale_title),
        value = heightRatio,
        onValueChange = onCarouselHeightRatioChanged,
        valueLabel = stringResource(
            R.string.settings_percent_value,
            (heightRatio * PERCENT_PER_RATIO).toInt()
        ),
        valueRange = 0.5f..1.0f,
        stepSize = 0.05f
    )
    // The focus scale label text comes from carouselFocusScaleLabel and is then inserted into
    // settings_scale_value.
    SettingsSliderField(
        title = stringResource(R.string.carousel_focus_scale_title),
        value = focusScale,
        onValueChange = onCarouselFocusScaleChanged,
        valueLabel = stringResource(
            R.string.settings_scale_value,
            carouselFocusScaleLabel(focusScale)
        ),
        subtitle = stringResource(R.string.carousel_focus_scale_description),
        valueRange = 1.0f..2.0f,
        stepSize = 0.1f
    )
}

/**
 * Lets the user choose the logo sizing mode with two buttons and turn achievements on or off.
 */
@Composable
private fun CarouselInformationOptions(
    balancedLogo: Boolean,
    showAchievements: Boolean,
    onCarouselBalancedLogoChanged: (Boolean) -> Unit,
    onCarouselShowAchievementsChanged: (Boolean) -> Unit,
    soundManager: SoundManager
) {
    SettingsSubsection(title = stringResource(R.string.carousel_logo_size)) {
        // The list order puts the true option first, so the balanced choice appears before the
        // other one; each label comes from balancedLogoLabel.
        SettingsOptionRow(
            options = listOf(true, false),
            selectedOption = balancedLogo,
            onOptionSelected = onCarouselBalancedLogoChanged,
            soundManager = soundManager,
            optionLabel = { balancedLogoLabel(it) }
        )
    }
    // Unlike the toggles in CarouselLayoutOptions, no textStyle is passed here, so this row uses
    // SettingsToggleRow's default text style.
    SettingsToggleRow(
        label = stringResource(R.string.carousel_achievements),
        description = stringResource(R.string.carousel_achievements_description),
        checked = showAchievements,
        onCheckedChange = onCarouselShowAchievementsChanged,
        soundManager = soundManager
    )
}

/**
 * Chooses whether metadata or the title comes first on a card, shown only while a title is
 * visible.
 */
@Composable
private fun CarouselContentOrderOptions(
    titlePosition: CarouselTitlePosition,
    metadataFirst: Boolean,
    onCarouselMetadataFirstChanged: (Boolean) -> Unit,
    soundManager: SoundManager
) {
    // Same Hidden check as the anchor options, so both subsections appear and disappear together.
    if (titlePosition == CarouselTitlePosition.Hidden) return
    SettingsSubsection(
        title = stringResource(R.string.carousel_content_order),
        description = stringResource(R.string.carousel_content_order_desc)
    ) {
        // The list order puts false, the default ordering without metadata first, on the left and
        // true after it; the labels come from metadataFirstLabel.
        SettingsOptionRow(
            options = listOf(false, true),
            selectedOption = metadataFirst,
            onOptionSelected = onCarouselMetadataFirstChanged,
            soundManager = soundManager,
            optionLabel = { metadataFirstLabel(it) }
        )
    }
}
