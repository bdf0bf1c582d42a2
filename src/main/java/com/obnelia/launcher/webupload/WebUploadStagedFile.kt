package com.obnelia.launcher.webupload

/**
 * An uploaded file held in staging until it is committed or discarded.
 *
 * T is the value produced when [commit] succeeds.
 */
interface WebUploadStagedFile<out T> {
    val bytes: Long
    suspend fun commit(): T
    suspend fun discard()

    companion object {
        // Wraps a value that needs no staging; bytes defaults to zero.
        fun <T> completed(value: T, bytes: Long = 0L): WebUploadStagedFile<T> =
            CompletedWebUploadStagedFile(value, bytes)
    }
}
