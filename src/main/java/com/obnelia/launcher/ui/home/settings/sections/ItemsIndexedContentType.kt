/*
 * Gives every index a null content type after reading its item, which throws if the index is out
 * of range.
 */
package com.obnelia.launcher.ui.home.settings.sections

private class ItemsIndexedContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
