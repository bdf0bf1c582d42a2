/*
 * Draws one cell of the overlay picker grid and picks a card for the kind of item at the given
 * index. Each cell is wrapped in a Box whose key handling comes from overlayGridWrapKeys, which is
 * given the cell's index, the size of gridItems and focusGridIndex. A card is drawn as selected
 * when the active selection's gridKey equals the item's gridKey, so only one cell shows as
 * selected at a time. Each card reports focus gain into focusedGridKey and passes its item to
 * onCardActivate when clicked. Every card gets its own FocusRequester from
 * gridRequesterFor(index).
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.domain.theme.OverlayCoverWindow

// One cell of the overlay picker grid; the card shown depends on the kind of item.
@Composable
internal fun LazyGridItemScope.OverlayPickerGridCell(
    index: Int,
    items: List<OverlayPickerGridItem>,
    gridItems: List<OverlayPickerGridItem>,
    focusGridIndex: (Int) -> Unit,
    focusedGridKey: MutableState<String?>,
    usePlatformTitle: String,
    usePlatformSubtitle: String,
    onCardActivate: (OverlayPickerGridItem) -> Unit,
    gridRequesterFor: (Int) -> FocusRequester,
    platform: Platform,
    platformCoverAspect: Float,
    customLabel: String,
    customSublabel: String,
    displayArtAspect: Float,
    builtinSublabel: String,
    librarySublabel: String,
    active: MutableState<PickerActive?>,
    sampleCover: MutableState<String?>
) {
    // The index must be valid for items, or this lookup throws IndexOutOfBoundsException.
    val item = items[index]
    // The callback is rebuilt only when the item changes. Only a focus gain writes the key, so on
    // focus loss focusedGridKey keeps the last focused cell.
    val onFocusChanged: (Boolean) -> Unit = remember(item) {
        { focused -> if (focused) focusedGridKey.value = item.gridKey }
    }
    // The Modifier passed in is empty, so overlayGridWrapKeys supplies the cell's only modifiers.
    Box(
        modifier = overlayGridWrapKeys(
            mod = Modifier,
            index = index,
            cells = gridItems.size,
            focusGridIndex = focusGridIndex
        ),
        contentAlignment = Alignment.TopStart
    ) {
        // UsePlatform and Custom are matched as single objects, and the other kinds are matched by
        // type because they carry a preset or an option.
        when (item) {
            // This card has no art, config or window; it only shows the two text labels.
            OverlayPickerGridItem.UsePlatform -> UsePlatformCard(
                title = usePlatformTitle,
                subtitle = usePlatformSubtitle,
                selected = active.value?.gridKey == item.gridKey,
                onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                focusRequester = gridRequesterFor(index),
                onFocused = onFocusChanged
            )
            is OverlayPickerGridItem.Default -> {
                // The config is built once here and shared by the window calculation and the card,
                // so the preview window and the drawn overlay use the same settings.
                val config = item.preset.toOverlayConfig()
                // Built-in presets draw from drawable resources instead of URIs, and they all
                // share the builtinSublabel badge.
                OverlayPickerCard(
                    name = item.preset.displayName,
                    badge = builtinSublabel,
                    selected = active.value?.gridKey == item.gridKey,
                    cardWindow = OverlayCoverWindow.windowForSource(overlayPickerItemSource(item), config, platformCoverAspect),
                    aspectWidth = displayArtAspect,
                    aspectHeight = sampleCover.value,
                    config = config,
                    onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                    drawableRes = item.preset.drawableRes,
                    maskDrawableRes = item.preset.maskDrawableRes,
                    focusRequester = gridRequesterFor(index),
                    onFocusChanged = onFocusChanged
                )
            }
            is OverlayPickerGridItem.Pack -> {
                // For a pack item, the badge shows the option's own pack name rather than a fixed
                // label.
                OverlayPickerCard(
                    name = item.option.displayName,
                    badge = item.option.packName,
                    selected = active.value?.gridKey == item.gridKey,
                    cardWindow = OverlayCoverWindow.windowForSource(overlayPickerItemSource(item), item.option.config, platformCoverAspect),
                    aspectWidth = displayArtAspect,
                    aspectHeight = sampleCover.value,
                    config = item.option.config,
                    onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                    artUri = item.option.imageUri,
                    maskUri = item.option.maskUri,
                    focusRequester = gridRequesterFor(index),
                    onFocusChanged = onFocusChanged
                )
            }
            is OverlayPickerGridItem.Library -> {
                // Library items share librarySublabel as their badge and otherwise use the
                // option's config and image and mask URIs, like pack items.
                OverlayPickerCard(
                    name = item.option.displayName,
                    badge = librarySublabel,
                    selected = active.value?.gridKey == item.gridKey,
                    cardWindow = OverlayCoverWindow.windowForSource(overlayPickerItemSource(item), item.option.config, platformCoverAspect),
                    aspectWidth = displayArtAspect,
                    aspectHeight = sampleCover.value,
                    config = item.option.config,
                    onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                    artUri = item.option.imageUri,
                    maskUri = item.option.maskUri,
                    focusRequester = gridRequesterFor(index),
                    onFocusChanged = onFocusChanged
                )
            }
            // The custom slot takes its content from the platform itself, not from the item.
            OverlayPickerGridItem.Custom -> {
                // The config comes from the platform's manual overlay settings, and the art and
                // mask come from the platform's overlayUri and overlayMaskUri below.
                val config = platform.toManualOverlayConfig()
                OverlayPickerCard(
                    name = customLabel,
                    badge = customSublabel,
                    selected = active.value?.gridKey == item.gridKey,
                    cardWindow = OverlayCoverWindow.windowForSource(overlayPickerItemSource(item), config, platformCoverAspect),
                    aspectWidth = displayArtAspect,
                    aspectHeight = sampleCover.value,
                    config = config,
                    onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                    artUri = platform.overlayUri,
                    maskUri = platform.overlayMaskUri,
                    focusRequester = gridRequesterFor(index),
                    onFocusChanged = onFocusChanged
                )
            }
        }
    }
}
