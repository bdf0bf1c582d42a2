/*
 * Adapts a key function taking an index and its item to an index-only lookup.
 */
package com.obnelia.launcher.ui.home.settings.sections

private class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
