/*
 * Resolves a platform by id through the view model's repository.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform

/**
 * A null from getPlatformById is returned as is.
 */
private suspend fun HomeViewModel.platformLookup(platformId: String): Platform? =
    platformRepository.getPlatformById(platformId)
