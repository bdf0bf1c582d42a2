/*
 * Item-key function that returns null for every item, supplying no key.
 */
package com.obnelia.launcher.ui.home

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
