/*
 * Turns a per-platform key function into an index-based one by reading items at each index.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails

private class ItemsKey(private val key: (PlatformWithDetails) -> Any, private val items: List<PlatformWithDetails>) : Function1<Int, Any> {
    override operator fun invoke(index: Int) = key(items[index])
}
