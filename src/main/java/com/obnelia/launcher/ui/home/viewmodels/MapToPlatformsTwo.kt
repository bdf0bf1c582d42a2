/*
 * Projects every emitted detail list onto its platforms element for element, so order and length
 * stay the same.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<List<PlatformWithDetails>>.mapToPlatformsTwo(): Flow<List<Platform>> =
    map { it.map { d -> d.platform } }
