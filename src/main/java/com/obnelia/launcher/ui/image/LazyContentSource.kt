/*
 * Defers opening a Source until the first read, then keeps and reuses that one source; timeout and
 * close only act on it once it has been opened.
 */
package com.obnelia.launcher.ui.image

import android.content.Context
import android.net.Uri
import okio.Buffer
import okio.Source
import okio.Timeout

internal class LazyContentSource(
    private val context: Context,
    private val data: Uri,
    private val openSource: (Context, Uri) -> Source,
) : Source {
  private var delegate: Source? = null

  private fun open(): Source =
      delegate ?: openSource(context, data).also { delegate = it }

  override fun read(sink: Buffer, byteCount: Long): Long = open().read(sink, byteCount)

  /**
   * Before the first read no source exists, so this returns Timeout.NONE.
   */
  override fun timeout(): Timeout = delegate?.timeout() ?: Timeout.NONE

  override fun close() {
    // Closing before any read opens nothing.
    delegate?.close()
  }
}
