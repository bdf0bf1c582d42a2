/*
 * Commit step that upserts an already-built installed-theme row through the repository's DAO.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.entities.InstalledTheme

private class ThemeRepositoryInstallSources(private val row: InstalledTheme, private val repository: ThemeRepository) {
    suspend operator fun invoke() {
        repository.themeDao.upsertInstalledTheme(row)
    }
}
