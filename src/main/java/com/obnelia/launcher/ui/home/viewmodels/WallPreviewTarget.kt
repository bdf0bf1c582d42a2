/*
 * Names a wall preview's ROM, plus optional platform and collection ids.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal data class WallPreviewTarget(
    val romId: String,
    val realPlatformId: String?,
    val activeListPlatformId: String?,
    val selectedCollectionId: String?
)
