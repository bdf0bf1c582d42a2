/*
 * Adapts a per-platform content-type function to an index-based one by reading items at each
 * index.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails

private class ItemsContentType(private val contentType: (PlatformWithDetails) -> Any?, private val items: List<PlatformWithDetails>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int) = contentType(items[index])
}
