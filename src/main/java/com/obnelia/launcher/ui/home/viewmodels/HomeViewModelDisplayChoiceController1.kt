/*
 * Wraps a fixed DualScreenManager so its resolveDisplayId can be passed as a function from
 * DisplayPreference to a nullable display id.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.managers.DualScreenManager

/**
 * Function reference to [DualScreenManager.resolveDisplayId].
 */
internal class HomeViewModelDisplayChoiceController1(val receiver: DualScreenManager): Function1<DisplayPreference, Int?> {
    override fun invoke(p0: DisplayPreference) = receiver.resolveDisplayId(p0)
}
