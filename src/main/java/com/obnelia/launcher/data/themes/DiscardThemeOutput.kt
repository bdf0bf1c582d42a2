package com.obnelia.launcher.data.themes

import java.io.OutputStream

/** OutputStream that discards everything written to it. */
internal object DiscardThemeOutput : OutputStream() {
    override fun write(value: Int) {}
    /**
     * Overriding the bulk write skips OutputStream's default per-byte loop.
     */
    override fun write(buffer: ByteArray, offset: Int, length: Int) {}
}
