/*
 * Key function that returns null for every item, leaving items without explicit keys.
 */
package com.obnelia.launcher.ui.home

internal object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
