@file:JvmName("GameMetadataFieldRowsKt")

package com.obnelia.launcher.ui.home.metadata

/**
 * Builds one [GameMetadataFieldRow] per [GameMetadataField]. Each toggle feeds [onChanged] with
 * an updated immutable set.
 */
fun gameMetadataFieldRows(
    selected: Set<GameMetadataField>,
    onChanged: (Set<GameMetadataField>) -> Unit,
): List<GameMetadataFieldRow> =
    GameMetadataField.entries.map { field ->
        GameMetadataFieldRow(
            field = field,
            checked = field in selected,
            onCheckedChange = { on -> onChanged(selected.toggled(field, on)) },
        )
    }

/** Every field, as the default selection of a layout's metadata fields. */
fun getAllGameMetadataFields(): Set<GameMetadataField> = allGameMetadataFields
