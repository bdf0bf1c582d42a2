/*
 * Binds one library item to a focus handler ahead of time, so invoking this parameterless callback
 * later passes that same captured item to the handler.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal class ItemFocusedAction(
    private val onItemFocused: (ThemeHubViewModel.LibraryItem) -> Unit,
    private val item: ThemeHubViewModel.LibraryItem,
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        onItemFocused(item)
    }
}
