package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.usecase.ExportThemePackUseCase
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Exports the current look using the supplied export request. */
class ExportCurrentLookAction(
    private val viewModel: ThemeHubViewModel,
) : (ExportThemePackUseCase.ExportRequest) -> Unit {
    /**
     * Not a suspend function, so callers need no coroutine. The request is forwarded unchanged.
     */
    override fun invoke(request: ExportThemePackUseCase.ExportRequest) = viewModel.exportCurrentLook(request)
}
