/*
 * Maps a chosen picker tile to the matching selection callback on the request and returns that
 * callback's Result, passing the platform id and the tile's ids as each callback needs.
 */
package com.obnelia.launcher.ui.home

/** Applies one flat grid tile to the overlay picker selection callbacks. */
internal suspend fun applyPickerItem(
    item: OverlayPickerGridItem,
    request: OverlayConfigRequest,
    platformId: String,
): Result<Unit> =
    when (item) {
        // UsePlatform calls no callback here and reports success at once.
        OverlayPickerGridItem.UsePlatform -> Result.success(Unit)
        OverlayPickerGridItem.Custom -> request.onSelectCustomOverlay(platformId)
        is OverlayPickerGridItem.Library -> request.onSelectLibraryOverlay(item.option.entryId)
        is OverlayPickerGridItem.Default ->
            request.onSelectDefaultOverlay(platformId, item.preset.id)
        is OverlayPickerGridItem.Pack ->
            request.onSelectPackOverlay(
                platformId,
                item.option.packId,
                item.option.entryId,
            )
    }
