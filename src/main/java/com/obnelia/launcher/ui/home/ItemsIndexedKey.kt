/*
 * Turns a two-argument key function into a per-index lookup over items.
 */
package com.obnelia.launcher.ui.home

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        return key.invoke(i, items[i])
    }
}
