/*
 * Exposes the repository's pinned-shortcut result as a cold flow emitting a single value; each
 * collection repeats the repository call, and nothing runs until collected.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.models.PinnedShortcutsResult
import com.obnelia.launcher.data.repository.AppRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPinnedShortcutsUseCase @Inject constructor(
    private val appRepository: AppRepository
) {
    operator fun invoke(): Flow<PinnedShortcutsResult> = flow {
        emit(appRepository.getPinnedShortcuts())
    }
}
