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

internal fun <T, R> WebUploadStagedFile<T>.mapResult(transform: (T) -> R): WebUploadStagedFile<R> {
    val source = this
    return object : WebUploadStagedFile<R> {
        override val bytes: Long = source.bytes

        override suspend fun commit(): R = transform(source.commit())

        override suspend fun discard() {
            source.discard()
        }
    }
}
