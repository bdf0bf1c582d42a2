package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.OverlaySaveRequest

internal class CreateLibraryOverlayAction(private val model: GameOptionsViewModel, private val romId: String, private val platformId: String) {
    /**
     * Creates a library overlay from the request and name, then assigns it to this game. A failed
     * creation is returned.
     */
    suspend operator fun invoke(request: OverlaySaveRequest, name: String): Result<Unit> = CreateAndAssignLibraryOverlayAction(model, request, name, romId, platformId).invoke()
}
