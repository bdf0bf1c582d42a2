/*
 * Declares the backend the web upload edit flow calls to read a game's editable detail, apply a
 * metadata edit, and stage a new cover file. It also defines the data shapes passed across that
 * boundary.
 */
package com.obnelia.launcher.webupload

import java.io.OutputStream

interface WebUploadEdits {

    data class GameDetail(
        val id: String,
        val name: String,
        val customName: String?,
        val displayName: String,
        val genre: String?,
        val releaseDate: String?,
        val publisher: String?,
        val developer: String?,
        val description: String?,
        val isFavorite: Boolean,
        val isHidden: Boolean,
        val hasCover: Boolean
    )

    /**
     * Carries the same fields as WebUploadEditValidation.EditableState, and hasAllowedTextLengths
     * checks its text fields.
     */
    data class MetadataEdit(
        val customName: String?,
        val genre: String?,
        val releaseDate: String?,
        val publisher: String?,
        val developer: String?,
        val description: String?,
        val isFavorite: Boolean,
        val isHidden: Boolean
    )

    /**
     * Outcome codes for cover staging, returned inside WebUploadStagedFile.
     */
    enum class CoverResult {
        SUCCESS,
        NOT_FOUND,
        INVALID_IMAGE,
        IO_ERROR
    }

    suspend fun detail(platformId: String, romId: String): GameDetail?

    suspend fun applyEdit(
        platformId: String,
        romId: String,
        edit: MetadataEdit
    ): Boolean

    /**
     * The caller supplies a suspending writer that fills the given OutputStream and returns a
     * Long. The outcome is wrapped in a WebUploadStagedFile typed by CoverResult.
     */
    suspend fun stageCover(
        platformId: String,
        romId: String,
        fileName: String,
        writer: suspend (OutputStream) -> Long
    ): WebUploadStagedFile<CoverResult>
}
