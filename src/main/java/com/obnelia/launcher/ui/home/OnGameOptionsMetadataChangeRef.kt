/*
 * Adapts GameActions to a function value taking a MetadataField and a String, and passes both to
 * onGameOptionsMetadataChange in the same order without changing either.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MetadataField

private class OnGameOptionsMetadataChangeRef(
    private val actions: GameActions
) : (MetadataField, String) -> Unit {
    override fun invoke(field: MetadataField, value: String) = actions.onGameOptionsMetadataChange(field, value)
}
