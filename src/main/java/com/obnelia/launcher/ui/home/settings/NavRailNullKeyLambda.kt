/*
 * Reads the item at index, so bad indexes throw, then returns null.
 */
package com.obnelia.launcher.ui.home.settings

private class NavRailNullKeyLambda(
    private val items: List<SettingsSection>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
