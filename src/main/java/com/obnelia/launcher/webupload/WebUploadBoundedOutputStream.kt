/*
 * Passes writes through to another stream but throws WebUploadTooLargeException before any write
 * that would push the running count past maxBytes.
 */
package com.obnelia.launcher.webupload

import java.io.FilterOutputStream
import java.io.OutputStream

class WebUploadBoundedOutputStream(
    output: OutputStream,
    private val maxBytes: Long
) : FilterOutputStream(output) {

    init {
        require(maxBytes >= 0)
    }

    private var written: Long = 0

    override fun write(value: Int) {
        ensureCapacity(1)
        out.write(value)
        written += 1
    }

    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        ensureCapacity(length)
        out.write(buffer, offset, length)
        written += length.toLong()
    }

    private fun ensureCapacity(length: Int) {
        // Subtracting avoids overflow; with maxBytes 10 and written 8, a 3-byte write throws and
        // nothing reaches out.
        if (length > maxBytes - written) {
            throw WebUploadTooLargeException()
        }
    }
}
