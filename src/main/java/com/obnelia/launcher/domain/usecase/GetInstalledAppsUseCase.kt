/*
 * Wraps the repository's installed-app lookup in a cold flow that emits one list per collection;
 * the lookup runs at collection time, not when invoked.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.repository.AppRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInstalledAppsUseCase @Inject constructor(
    private val appRepository: AppRepository
) {
    operator fun invoke(): Flow<List<InstalledApp>> = flow {
        emit(appRepository.getInstalledApps())
    }
}
