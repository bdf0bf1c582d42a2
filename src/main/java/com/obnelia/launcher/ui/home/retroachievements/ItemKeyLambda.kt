/*
 * Turns a key function over index and item into an index-only lambda.
 */
package com.obnelia.launcher.ui.home.retroachievements

class ItemKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
