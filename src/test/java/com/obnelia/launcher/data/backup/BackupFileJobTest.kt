package com.obnelia.launcher.data.backup

import android.app.Application
import android.content.Context
import com.obnelia.launcher.data.preferences.WebUploadPreferences
import com.obnelia.launcher.data.repositories.RomRootsRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings saved into a backup file, read back and restored. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupFileJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun clear(vararg prefs: String) =
        prefs.forEach { app.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }

    @Test
    fun settingsBackupIsWrittenReadAndRestored() {
        WebUploadPreferences(app).setPort(9090)
        RomRootsRepository(app).addUserRoot("content://tree/roms")
        val backup = BackupFile(
            meta = BackupMeta(schemaVersion = 1, appVersion = "test", createdAt = 1L, includeScrapedMetadata = false),
            settings = BackupSettings(listOf("web_upload", "rom_roots").map { BackupPreferences.snapshot(app, it) }),
            platforms = emptyList(),
            platformEmulators = emptyList(),
            androidAppOverrides = emptyList(),
            collections = emptyList(),
            romMetadata = emptyList(),
            collectionMemberships = emptyList(),
            nonPortableHints = BackupNonPortableHints(assetsBasePath = null, romRoots = emptyList(), ignoredRomRoots = emptyList()),
        )
        val file = File(app.filesDir, "obnelia-1.retrobackup")
        file.bufferedWriter().use { BackupJson.gson.toJson(backup, it) }
        clear("web_upload", "rom_roots")

        val read = file.bufferedReader().use { BackupJson.gson.fromJson(it, BackupFile::class.java) }
        assertEquals(backup, read)
        read.settings.preferences.forEach { BackupPreferences.applySnapshot(app, it, RestoreMode.Overwrite) }

        assertEquals(9090, WebUploadPreferences(app).port.value)
        assertEquals(setOf("content://tree/roms"), RomRootsRepository(app).userRoots.value)
    }

    @Test
    fun mergeRestoreKeepsCurrentValuesAndFillsMissingOnes() {
        WebUploadPreferences(app).apply { setPort(9090); setIdleTimeoutMinutes(10) }
        val saved = BackupPreferences.snapshot(app, "web_upload")
        clear("web_upload")
        WebUploadPreferences(app).setPort(7000)

        BackupPreferences.applySnapshot(app, saved, RestoreMode.Merge)

        assertEquals(7000, WebUploadPreferences(app).port.value)
        assertEquals(10, WebUploadPreferences(app).idleTimeoutMinutes.value)
    }
}
