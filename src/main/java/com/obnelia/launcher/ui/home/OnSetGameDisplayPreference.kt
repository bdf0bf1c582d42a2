/*
 * Adapts a GameActions receiver to a callback taking a nullable DisplayPreference and forwards it,
 * null included, to onSetGameDisplayPreference.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.actions.GameActions

class OnSetGameDisplayPreference(
    private val receiver: GameActions,
) : (DisplayPreference?) -> Unit {
    override fun invoke(preference: DisplayPreference?) {
        receiver.onSetGameDisplayPreference(preference)
    }
}
