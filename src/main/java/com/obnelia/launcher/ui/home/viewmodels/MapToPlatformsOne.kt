/*
 * Turns each emitted list of platform details into the list of their platforms, keeping order and
 * size.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<List<PlatformWithDetails>>.mapToPlatformsOne(): Flow<List<Platform>> =
    map { it.map { d -> d.platform } }
