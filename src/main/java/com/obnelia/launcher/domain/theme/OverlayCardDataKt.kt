/*
 * Turns an overlay selection into the status shown on its card, using each resolved display name
 * when given and falling back to the selection's own id when that name is null.
 */
@file:JvmName("OverlayCardDataKt")

package com.obnelia.launcher.domain.theme

fun overlayCardStatus(
    selection: OverlaySelection,
    packName: String?,
    variantName: String?,
    presetName: String?,
    libraryName: String? = null,
): OverlayCardStatus = when (selection) {
    // None and Custom carry no name, so all name arguments are ignored for them.
    OverlaySelection.None    -> OverlayCardStatus.None
    OverlaySelection.Custom  -> OverlayCardStatus.Custom
    is OverlaySelection.Library -> OverlayCardStatus.Library(libraryName ?: selection.entryId)
    is OverlaySelection.Default -> OverlayCardStatus.Default(presetName ?: selection.presetId)
    is OverlaySelection.Pack ->
        OverlayCardStatus.FromPack(packName ?: selection.packId, variantName)
}
