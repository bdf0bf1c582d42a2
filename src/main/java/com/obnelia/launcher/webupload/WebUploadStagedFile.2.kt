package com.obnelia.launcher.webupload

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
