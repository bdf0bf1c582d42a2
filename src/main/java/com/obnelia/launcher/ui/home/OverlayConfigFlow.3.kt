/*
 * Pure helpers that turn overlay picker state into UI decisions: which filters the dropdown
 * offers, which cards the grid shows and in what order, what the Y button does, which card an
 * adjustment applies to, and which entry starts active. They keep no shared state, so callers pass
 * in options, filter keys and selections each time. The "__my_overlays__" filter key and the
 * "library_" grid-key prefix link the filter, grid and adjust logic, so each must match everywhere
 * it is used.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection

/**
 * Custom, library and Use Platform cards all map to Manual; only pack cards carry their pack id,
 * and default cards carry their preset id.
 */
fun overlayPickerItemSource(item: OverlayPickerGridItem): AppearanceSource = when (item) {
    OverlayPickerGridItem.Custom -> AppearanceSource.Manual
    is OverlayPickerGridItem.Library -> AppearanceSource.Manual
    OverlayPickerGridItem.UsePlatform -> AppearanceSource.Manual
    is OverlayPickerGridItem.Pack -> AppearanceSource.Theme(item.option.packId)
    is OverlayPickerGridItem.Default -> AppearanceSource.Builtin(item.preset.id)
}

/**
 * Overlay filter keys in dropdown order.
 * `null` = All, then a synthetic library key, then overlay pack ids.
 */
fun overlayFilterDropdownKeys(
    packIds: List<String>,
    hasLibraryEntries: Boolean
): List<String?> = buildList {
    add(null)
    // This key must equal the check in buildOverlayPickerGridItems, which shows only library cards
    // and hides every pack option when it is selected.
    if (hasLibraryEntries) add("__my_overlays__")
    addAll(packIds)
}

fun resolveOverlayPickerYAction(
    copyMode: Boolean,
    customCardFocused: Boolean,
    libraryCardFocused: Boolean,
    hasActiveSelection: Boolean
): OverlayPickerYAction {
    // Copy mode turns Y off entirely; otherwise a focused card wins over the selection, a focused
    // custom card outranks a focused library card, and clearing happens only when neither is
    // focused.
    if (copyMode) return OverlayPickerYAction.None
    return when {
        customCardFocused -> OverlayPickerYAction.DeleteCustom
        libraryCardFocused -> OverlayPickerYAction.DeleteLibrary
        hasActiveSelection -> OverlayPickerYAction.ClearOverlay
        else -> OverlayPickerYAction.None
    }
}

/**
 * Grid items for the overlay picker.
 * With [includeUsePlatform], the Use Platform card leads the unfiltered grid and the order is
 * otherwise kept; without it, the entry matching [activeGridKey] is moved to the front.
 */
fun buildOverlayPickerGridItems(
    options: List<OverlayPickerOption>,
    packFilter: String?,
    customSlotOccupied: Boolean,
    activeGridKey: String? = null,
    includeUsePlatform: Boolean = false,
    libraryOptions: List<OverlayLibraryOption> = emptyList()
): List<OverlayPickerGridItem> {
    // A null filter yields Custom (if occupied), every preset, the library entries, then all pack
    // options; "__my_overlays__" yields only library entries; a pack id yields only that pack's
    // options.
    val myOverlays = packFilter == "__my_overlays__"
    val items = buildList {
        if (packFilter == null) {
            if (customSlotOccupied) add(OverlayPickerGridItem.Custom)

            OverlayPreset.ALL_PRESETS.forEach { add(OverlayPickerGridItem.Default(it)) }
        }
        if (packFilter == null || myOverlays) {
            libraryOptions.forEach { add(OverlayPickerGridItem.Library(it)) }
        }
        options.forEach { option ->
            if (myOverlays) return@forEach
            if (packFilter != null && option.packId != packFilter) return@forEach
            add(OverlayPickerGridItem.Pack(option))
        }
    }

    // This branch returns before the move-to-front step, so activeGridKey has no effect when Use
    // Platform is included.
    if (includeUsePlatform) return buildList {
        if (packFilter == null) add(OverlayPickerGridItem.UsePlatform)
        addAll(items)
    }

    // Move the active entry to the front of the grid.
    val activeIndex = items.indexOfFirst { it.gridKey == activeGridKey }
    // An index of -1 (not found) or 0 (already first) keeps the order; for example, an active
    // entry at index 2 of [a, b, c, d] gives [c, a, b, d].
    if (activeIndex <= 0) return items
    return buildList {
        add(items[activeIndex])
        items.forEachIndexed { index, item ->
            if (index != activeIndex) add(item)
        }
    }
}

/**
 * Editable targets are the Custom card, only when allowCustom is true, and any key starting with
 * "library_"; a null key never qualifies.
 */
private fun isEditableTarget(allowCustom: Boolean, gridKey: String?): Boolean =
    gridKey != null && (
        (allowCustom && gridKey == OverlayPickerGridItem.Custom.gridKey) ||
            gridKey.startsWith("library_")
        )

/**
 * A focused editable card is adjusted directly; any other focused card adjusts nothing.
 * Without focus, an editable active entry makes the selection the target.
 */
fun resolvePickerAdjustTarget(
    focusedGridKey: String?,
    activeGridKey: String?,
    allowCustom: Boolean = true
): PickerAdjustTarget = when {
    // The !! cannot fail because isEditableTarget is false for null; the flag is true when the
    // focused card differs from the active one.
    isEditableTarget(allowCustom, focusedGridKey) -> PickerAdjustTarget.Focused(
        focusedGridKey!!,
        focusedGridKey != activeGridKey
    )
    // Focusing a card that cannot be edited blocks the fallback to the active selection.
    focusedGridKey != null -> PickerAdjustTarget.None
    isEditableTarget(allowCustom, activeGridKey) -> PickerAdjustTarget.Selected
    else -> PickerAdjustTarget.None
}

/** Resolve the picker's active seed from the row selection, matching entries by id. */
fun resolvePickerActiveSeed(
    rowSelection: OverlaySelection,
    options: List<OverlayPickerOption>,
    hasCustomSlot: Boolean,
    libraryOptions: List<OverlayLibraryOption> = emptyList()
): PickerActiveSeed {
    return when (val selection = OverlaySelection.activeFor(rowSelection, hasCustomSlot)) {
        OverlaySelection.None -> PickerActiveSeed.None
        OverlaySelection.Custom -> {
            if (hasCustomSlot) PickerActiveSeed.Custom else PickerActiveSeed.None
        }
        is OverlaySelection.Pack -> {
            // Both pack id and entry id must match; if the pack entry is missing, the custom slot
            // is the fallback when present.
            val option = options.firstOrNull {
                it.packId == selection.packId && it.entryId == selection.entryId
            }
            when {
                option != null -> PickerActiveSeed.PackOption(option)
                hasCustomSlot -> PickerActiveSeed.Custom
                else -> PickerActiveSeed.None
            }
        }
        is OverlaySelection.Library -> {
            // Unlike pack entries, a missing library entry gives None, with no custom fallback.
            val option = libraryOptions.firstOrNull { it.entryId == selection.entryId }
            if (option != null) PickerActiveSeed.LibraryOption(option) else PickerActiveSeed.None
        }
        is OverlaySelection.Default -> PickerActiveSeed.DefaultPreset(selection.presetId)
    }
}
