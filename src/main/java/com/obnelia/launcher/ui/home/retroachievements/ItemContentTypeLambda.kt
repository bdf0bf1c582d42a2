/*
 * Adapts [items] to an index-based content-type callback for lazy layouts.
 */
package com.obnelia.launcher.ui.home.retroachievements

class ItemContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
