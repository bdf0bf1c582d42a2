/*
 * Pairs a picker grid item with an optional platform label.
 */
package com.obnelia.launcher.ui.home

internal data class OverlayCopySource(
    val platformLabel: String?,
    val item: OverlayPickerGridItem
) {
    /**
     * Label X with item key k gives copy_X_k, while a null label keeps the item's own key.
     */
    val gridKey: String
        get() = platformLabel?.let { "copy_${it}_${item.gridKey}" } ?: item.gridKey
}
