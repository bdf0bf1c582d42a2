/*
 * Maps an http-prefixed URL to a file URI for its Coil disk-cache entry, holding that one snapshot
 * open until close() or the next openFor call.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.content.Context
import android.net.Uri
import coil.Coil
import coil.disk.DiskCache

internal class CachedVideoSource {
    private var snapshot: DiskCache.Snapshot? = null

    fun openFor(
        context: Context,
        url: String,
    ): String? {
        // Releases the earlier snapshot even when this call then returns null.
        close()
        if (!url.startsWith("http")) return null
        val snapshot = Coil.imageLoader(context).diskCache?.openSnapshot(url) ?: return null
        this.snapshot = snapshot
        return Uri.fromFile(snapshot.data.toFile()).toString()
    }

    fun close() {
        snapshot?.close()
        snapshot = null
    }
}
