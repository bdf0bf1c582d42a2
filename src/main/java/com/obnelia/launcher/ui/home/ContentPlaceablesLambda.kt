/*
 * Computes one card size from the space the enclosing box allows and the theme's label line
 * height, then places three MediaSourceStack columns in a row for the background, logo and icon
 * media. Each stack receives callbacks tagged with its own PlatformMediaType. Focus and tap events
 * go through onSlotSelectionSignal into the shared selectedSlot state, while swap, choose and
 * remove are passed to the caller's handlers with that type.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.MediaStackPresentation
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.SlotSelectionSignal

/**
 * Lays out the background, logo and icon media stacks side by side, sized to fit the
 * available constraints.
 */
@Composable
internal fun BoxWithConstraintsScope.ContentPlaceables(
    cardMaxSize: Dp,
    buttonSpacing: Dp,
    backgroundSlot: MediaSlotInfo,
    backgroundPresentation: MediaStackPresentation,
    onSwap: (PlatformMediaType) -> Unit,
    onChoose: (PlatformMediaType) -> Unit,
    onRemove: (PlatformMediaType) -> Unit,
    firstButtonFocusRequester: FocusRequester,
    logoSlot: MediaSlotInfo,
    logoPresentation: MediaStackPresentation,
    logoFocusRequester: FocusRequester,
    iconSlot: MediaSlotInfo,
    iconPresentation: MediaStackPresentation,
    iconFocusRequester: FocusRequester,
    selectedSlot: MutableState<PlatformMediaType>
) {
    // Spacing between media slots; it only feeds the card-size calculation below.
    val slotSpacing = dimensionResource(R.dimen.platform_options_media_slot_spacing)
    val density = LocalDensity.current
    // Label line height is a text unit, so it is converted to Dp with the current density to match
    // the other size inputs.
    val lineHeightDp = with(density) {
        MaterialTheme.typography.labelMedium.lineHeight.toDp()
    }
    // maxWidth and maxHeight come from the BoxWithConstraintsScope receiver, so the card size
    // follows the space the parent actually gives. The same cardSize goes to all three stacks, so
    // their cards stay the same size.
    val cardSize = platformOptionsCardSize(
        maxWidth,
        maxHeight,
        cardMaxSize,
        buttonSpacing,
        lineHeightDp,
        slotSpacing
    )
    // spacedBy puts buttonSpacing between the stacks. Top alignment lines up their tops even when
    // the stacks differ in height.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(buttonSpacing),
        verticalAlignment = Alignment.Top
    ) {
        // Background comes first in the row and takes firstButtonFocusRequester. The focus and tap
        // lambdas use remember with no key, so they are built once and keep the selectedSlot they
        // first captured. The swap, choose and remove lambdas are rebuilt only when their callback
        // changes. weight(1f) on each stack splits the width left after spacing equally among the
        // three.
        MediaSourceStack(
            stringResource(R.string.platform_options_background),
            backgroundSlot,
            backgroundPresentation,
            stringResource(R.string.platform_options_empty_background),
            cardSize,
            remember {
                { focused: Boolean ->
                    onSlotSelectionSignal(selectedSlot, SlotSelectionSignal.SlotFocus(PlatformMediaType.BACKGROUND, focused))
                }
            },
            remember {
                { onSlotSelectionSignal(selectedSlot, SlotSelectionSignal.SlotTapped(PlatformMediaType.BACKGROUND)) }
            },
            remember(onSwap) { { onSwap(PlatformMediaType.BACKGROUND) } },
            remember(onChoose) { { onChoose(PlatformMediaType.BACKGROUND) } },
            remember(onRemove) { { onRemove(PlatformMediaType.BACKGROUND) } },
            Modifier.weight(1f),
            firstButtonFocusRequester
        )
        // Logo stack, wired like the background one but tagged LOGO and focused through
        // logoFocusRequester.
        MediaSourceStack(
            stringResource(R.string.platform_options_logo),
            logoSlot,
            logoPresentation,
            stringResource(R.string.platform_options_empty_logo),
            cardSize,
            remember {
                { focused: Boolean ->
                    onSlotSelectionSignal(selectedSlot, SlotSelectionSignal.SlotFocus(PlatformMediaType.LOGO, focused))
                }
            },
            remember {
                { onSlotSelectionSignal(selectedSlot, SlotSelectionSignal.SlotTapped(PlatformMediaType.LOGO)) }
            },
            remember(onSwap) { { onSwap(PlatformMediaType.LOGO) } },
            remember(onChoose) { { onChoose(PlatformMediaType.LOGO) } },
            remember(onRemove) { { onRemove(PlatformMediaType.LOGO) } },
            Modifier.weight(1f),
            logoFocusRequester
        )
        // Icon stack, last in the row, tagged ICON and focused through iconFocusRequester.
        MediaSourceStack(
            stringResource(R.string.platform_options_icon),
            iconSlot,
            iconPresentation,
            stringResource(R.string.platform_options_empty_icon),
            cardSize,
            remember {
                { focused: Boolean ->
                    onSlotSelectionSignal(selectedSlot, SlotSelectionSignal.SlotFocus(PlatformMediaType.ICON, focused))
                }
            },
            remember {
                { onSlotSelectionSignal(selectedSlot, SlotSelectionSignal.SlotTapped(PlatformMediaType.ICON)) }
            },
            remember(onSwap) { { onSwap(PlatformMediaType.ICON) } },
            remember(onChoose) { { onChoose(PlatformMediaType.ICON) } },
            remember(onRemove) { { onRemove(PlatformMediaType.ICON) } },
            Modifier.weight(1f),
            iconFocusRequester
        )
    }
}
