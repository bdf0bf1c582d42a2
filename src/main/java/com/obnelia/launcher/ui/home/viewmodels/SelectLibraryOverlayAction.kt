package com.obnelia.launcher.ui.home.viewmodels

internal class SelectLibraryOverlayAction(private val model: GameOptionsViewModel, private val romId: String, private val platformId: String) {
    /**
     * The assignment runs inside applyGameOverride, whose Result is returned as is.
     */
    suspend operator fun invoke(entryId: String): Result<Unit> = model.applyGameOverride { AssignLibraryOverlayAction(model, romId, platformId, entryId).invoke() }
}
