/*
 * Commit step of a theme install, written as a callable object. It measures the folder size when
 * there is a source folder, builds the installed-theme row and upserts it through the repository's
 * DAO.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.ParsedTheme
import kotlin.jvm.internal.Ref

private class ThemeRepositoryInstallCommit(
    private val sourceUrl: String,
    private val sourceFolderUri: String?,
    private val installedAtEpochMs: Long,
    private val parsed: ParsedTheme,
    private val row: Ref.ObjectRef<InstalledTheme?>,
    private val repository: ThemeRepository,
) {
    suspend operator fun invoke() {
        // Folder size is only recorded for themes copied from a source folder.
        val copiedSize = sourceFolderUri?.let {
            repository.fileStore.themeFolderSizeBytes(parsed.id)
        }?.takeIf { it > 0L }
        // The row goes into the shared reference before the upsert, so the caller can read it even
        // if the upsert then throws.
        row.element = repository.buildInstalledRow(
            parsed = parsed,
            sourceUrl = sourceUrl,
            installedAtEpochMs = installedAtEpochMs,
            sizeBytes = copiedSize,
        )
        repository.themeDao.upsertInstalledTheme(requireNotNull(row.element))
    }
}
