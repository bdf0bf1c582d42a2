/*
 * Bridges NavigationActions.onOpenScrapingSettings to a function that takes a ScrapingTab and
 * forwards it unchanged to the bound receiver.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.NavigationActions
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor spells out the package path of ScrapingTab as a plain string, which the compiler
 * does not check, so it must be updated by hand if that class moves.
 */
private class OnOpenScrapingSettingsReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    NavigationActions::class.java,
    "onOpenScrapingSettings",
    "onOpenScrapingSettings(Lcom/obnelia/launcher/ui/home/settings/ScrapingTab;)V",
    0
), (ScrapingTab) -> Any? {
    override fun invoke(p1: ScrapingTab) {
        (receiver as NavigationActions).onOpenScrapingSettings(p1)
    }
}
