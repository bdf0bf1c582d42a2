/*
 * Maps a list index to a key; it checks the index, then returns null.
 */
package com.obnelia.launcher.ui.home

private class OverridesScrapingTabKeyLambda(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
