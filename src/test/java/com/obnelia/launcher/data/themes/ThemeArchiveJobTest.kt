package com.obnelia.launcher.data.themes

import android.app.Application
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A downloaded theme package unpacked into its staging folder, and the entries it refuses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeArchiveJobTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir

    private fun zip(vararg entries: Pair<String, String>) = File.createTempFile("theme", ".zip", dir).apply {
        ZipOutputStream(outputStream()).use { out ->
            entries.forEach { (name, text) -> out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()); out.closeEntry() }
        }
    }

    private fun staging(name: String) = File(dir, name).apply { mkdirs() }

    @Test
    fun wrappedThemePackageIsUnpackedWithoutSidecarFiles() = runBlocking {
        val target = staging("neon.staging")
        val staged = extractThemeToDisk(
            zip("Neon/theme.json" to "{\"id\":\"neon\"}", "Neon/media/bg.png" to "png", "Neon/.DS_Store" to "x", "__MACOSX/Neon/._bg.png" to "x"),
            target,
        )

        assertEquals("{\"id\":\"neon\"}", staged.manifestText)
        assertEquals(setOf("theme.json", "media/bg.png"), staged.files.keys)
        assertEquals("png", staged.files.getValue("media/bg.png").readText())
        assertFalse(File(target, "__MACOSX").exists())
        assertFalse(File(target, "Neon/.DS_Store").exists())
    }

    @Test
    fun unsafeDuplicateOrManifestlessPackagesAreRefused() {
        listOf(
            zip("theme.json" to "{}", "../outside.png" to "x"),
            zip("theme.json" to "{}", "C:/boot.ini" to "x"),
            zip("theme.json" to "{}", "a//b.png" to "x", "a/./b.png" to "y"),
            zip("A/theme.json" to "{}", "B/other.png" to "x"),
        ).forEachIndexed { i, package_ ->
            assertThrows(IOException::class.java) { runBlocking { extractThemeToDisk(package_, staging("bad$i")) } }
        }
        assertFalse(File(dir, "outside.png").exists())
    }
}
