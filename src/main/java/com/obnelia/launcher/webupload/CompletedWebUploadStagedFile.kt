package com.obnelia.launcher.webupload

/**
 * A [WebUploadStagedFile] whose outcome is already known: [commit] just returns it and
 * [discard] has nothing to clean up.
 */
internal class CompletedWebUploadStagedFile<T>(
    private val outcome: T,
    override val bytes: Long,
) : WebUploadStagedFile<T> {
    /**
     * Returns the same outcome on every call; nothing is written or moved.
     */
    override suspend fun commit(): T = outcome

    override suspend fun discard() = Unit
}
