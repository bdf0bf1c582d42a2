/*
 * Turns a key function over index and section into one taking only an index.
 */
package com.obnelia.launcher.ui.home.settings

private class NavRailKeyLambda(
    private val key: (Int, SettingsSection) -> Any?,
    private val items: List<SettingsSection>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
