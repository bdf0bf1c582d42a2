/*
 * Wraps the hub view model as a no-argument callback, and each invocation makes one call to
 * cancelImportOverwrite.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class CancelImportOverwriteAction(private val viewModel: ThemeHubViewModel) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        viewModel.cancelImportOverwrite()
    }
}
