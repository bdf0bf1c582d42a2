/*
 * Renders one cell of the overlay-picker lazy grid from a list of copy sources. invoke looks up
 * the source at the given index, takes that index's focus requester, and wraps the cell in a Box
 * whose modifier comes from overlayGridWrapKeys. It then branches on the item kind: Default,
 * Library and Pack entries each become an unselected OverlayPickerCard, and UsePlatform and Custom
 * leave the Box empty. Every card gets its window from OverlayCoverWindow.windowForSource,
 * combining the item's marker source, its overlay config and platformCoverAspect.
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
import com.obnelia.launcher.domain.theme.OverlayCoverWindow

/** Renders one overlay-picker cell for a given grid [index]. */
internal class ItemContent(
    private val items: List<OverlayCopySource>,
    private val gridRequesterFor: (Int) -> FocusRequester,
    private val copySources: List<OverlayCopySource>,
    private val focusGridIndex: (Int) -> Unit,
    private val platformCoverAspect: Float,
    private val displayArtAspect: Float,
    private val onCardActivate: (OverlayPickerGridItem) -> Unit,
    private val builtinSublabel: String,
    private val librarySublabel: String,
    private val sampleCover: MutableState<String?>,
) {
    /**
     * The index must be valid for items, because List.get throws otherwise. The same index also
     * selects the focus requester and the cell's position for overlayGridWrapKeys.
     */
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val source = items[index]
        val item = source.item
        val focusRequester = gridRequesterFor(index)
        // Key handling comes from overlayGridWrapKeys, given this index, the total cell count
        // taken from copySources.size, and the focusGridIndex callback.
        Box(
            modifier = overlayGridWrapKeys(
                Modifier,
                index = index,
                cells = copySources.size,
                focusGridIndex = focusGridIndex,
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            // UsePlatform and Custom still occupy a grid slot, but this class draws nothing inside
            // it for them.
            when (item) {
                is OverlayPickerGridItem.UsePlatform -> Unit
                is OverlayPickerGridItem.Custom -> Unit
                is OverlayPickerGridItem.Default -> {
                    // A Default preset is turned into an overlay config here. The same value feeds
                    // both windowForSource and the card's config, so the computed window and the
                    // drawn overlay use one config.
                    val previewConfig = item.preset.toOverlayConfig()
                    val markerSource = overlayPickerItemSource(item)
                    // The onClick lambda is remembered with onCardActivate and item as keys, so
                    // its identity stays the same across recompositions unless one of those
                    // changes. Reading sampleCover.value during composition subscribes this cell
                    // to that state, so setting a new value recomposes each visible card.
                    OverlayPickerCard(
                        name = item.preset.displayName,
                        badge = builtinSublabel,
                        selected = false,
                        cardWindow = OverlayCoverWindow.windowForSource(
                            markerSource,
                            previewConfig,
                            platformCoverAspect,
                        ),
                        aspectWidth = displayArtAspect,
                        aspectHeight = sampleCover.value,
                        config = previewConfig,
                        onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                        drawableRes = item.preset.drawableRes,
                        maskDrawableRes = item.preset.maskDrawableRes,
                        focusRequester = focusRequester,
                    )
                }
                is OverlayPickerGridItem.Library -> {
                    // Library entries carry their own config and draw art and mask from URIs
                    // rather than drawable resources.
                    val markerSource = overlayPickerItemSource(item)
                    OverlayPickerCard(
                        name = item.option.displayName,
                        badge = librarySublabel,
                        selected = false,
                        cardWindow = OverlayCoverWindow.windowForSource(
                            markerSource,
                            item.option.config,
                            platformCoverAspect,
                        ),
                        aspectWidth = displayArtAspect,
                        aspectHeight = sampleCover.value,
                        config = item.option.config,
                        onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                        artUri = item.option.imageUri,
                        maskUri = item.option.maskUri,
                        focusRequester = focusRequester,
                    )
                }
                is OverlayPickerGridItem.Pack -> {
                    // For example, platformLabel "Arcade" and packName "Neon" give "Arcade ·
                    // Neon", while a null label gives just "Neon".
                    val platform = source.platformLabel
                    // Platform label leads the subtext when known, otherwise just the pack name.
                    val packSubtext = if (platform != null) "$platform · ${item.option.packName}" else item.option.packName
                    val markerSource = overlayPickerItemSource(item)
                    // This matches the Library card except that the badge is the pack subtext
                    // instead of librarySublabel.
                    OverlayPickerCard(
                        name = item.option.displayName,
                        badge = packSubtext,
                        selected = false,
                        cardWindow = OverlayCoverWindow.windowForSource(
                            markerSource,
                            item.option.config,
                            platformCoverAspect,
                        ),
                        aspectWidth = displayArtAspect,
                        aspectHeight = sampleCover.value,
                        config = item.option.config,
                        onClick = remember(onCardActivate, item) { { onCardActivate(item) } },
                        artUri = item.option.imageUri,
                        maskUri = item.option.maskUri,
                        focusRequester = focusRequester,
                    )
                }
            }
        }
    }
}
