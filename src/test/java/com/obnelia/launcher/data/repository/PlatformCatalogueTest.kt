package com.obnelia.launcher.data.repository

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The built-in platform catalogue read from the shipped assets/platforms files. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlatformCatalogueTest {
    private val catalogue = PlatformJsonRepository(RuntimeEnvironment.getApplication())

    @Before
    fun load() = runBlocking { catalogue.initialize() }

    @Test
    fun romFoldersAndFilesAreMatchedToShippedPlatforms() {
        assertEquals(9, catalogue.allPlatformEntries.size)
        assertEquals("genesis", catalogue.mapFolderNameToPlatform("Mega_Drive"))
        assertEquals("genesis", catalogue.mapFolderNameToPlatform("MD"))
        assertEquals("psx", catalogue.mapFolderNameToPlatform("PS1"))
        assertEquals("nes", catalogue.mapFolderNameToPlatform("famicom"))
        assertEquals(listOf("snes"), catalogue.findPlatformsByExtension("SFC"))
        assertEquals(setOf("genesis", "psx"), catalogue.findPlatformsByExtension("bin").toSet())
        assertTrue(catalogue.getSupportedExtensions("PSX").containsAll(setOf("cue", "chd", "ecm", "m3u")))
    }

    @Test
    fun playlistsJoinOnlyDiscPlatformsAndAliasesNeedALoadedPlatform() {
        assertTrue("m3u8" in catalogue.getSupportedExtensions("psx"))
        assertFalse("m3u" in catalogue.getSupportedExtensions("snes"))
        assertTrue(catalogue.getSupportedExtensions("dreamcast").isEmpty())
        assertNull(catalogue.mapFolderNameToPlatform("Dreamcast"))
        assertNull(catalogue.mapFolderNameToPlatform("Music"))
    }
}
