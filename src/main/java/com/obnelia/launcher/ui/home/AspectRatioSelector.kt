package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsGamepadDropdown
import kotlin.math.abs

/**
 * Forced aspect ratio picker of the platform forms: a dropdown over [platformAspectRatioOptions].
 * The option whose ratio is closest to [aspectRatio] shows as selected, so a stored value that was
 * rounded still maps to its option. Picking an option reports its ratio through [onRatioChange].
 */
@Composable
fun AspectRatioSelector(
    aspectRatio: Float,
    onRatioChange: (Float) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
    firstItemFocusRequester: FocusRequester? = null,
) {
    val selectedOption = platformAspectRatioOptions.minByOrNull { abs(it.ratio - aspectRatio) }
    val selectedText = selectedOption?.let { stringResource(it.labelResId) }.orEmpty()
    val trigger = AspectRatioTrigger(
        dropdownCorner = dimensionResource(R.dimen.game_options_corner_radius_sm),
        focusRequester = firstItemFocusRequester,
        soundManager = soundManager,
        horizontalPadding = dimensionResource(R.dimen.spacing_medium),
        verticalPadding = dimensionResource(R.dimen.list_settings_title_spacing),
        selectedText = selectedText,
    )
    Column(modifier = modifier.fillMaxWidth()) {
        SettingsGamepadDropdown(
            options = platformAspectRatioOptions,
            isOptionSelected = { it == selectedOption },
            onOptionSelected = { onRatioChange(it.ratio) },
            optionLabel = { stringResource(it.labelResId) },
            trigger = { triggerModifier, triggerEnabled, onClick ->
                trigger(triggerModifier, triggerEnabled, onClick)
            },
        )
    }
}

/** Selected ratio label with a dropdown arrow, inside the [AspectRatioTrigger] surface. */
@Composable
internal fun AspectRatioTriggerContent(
    horizontalPadding: Dp,
    verticalPadding: Dp,
    selectedText: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = selectedText,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
    }
}
