package com.obnelia.launcher.ui.home.viewmodels

import android.app.Application
import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.data.themes.SafThemeFileStore
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.domain.usecase.GetHomeDataUseCase
import com.obnelia.launcher.domain.usecase.SearchGamesUseCase
import com.obnelia.launcher.events.AppEventBus
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The search overlay: typed text, platform filter and favourites-only over the library's rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchJobTest : AppTestSupport.DatabaseTest() {

    @Test
    fun typedTextPlatformAndFavouritesNarrowTheResults() {
        TestAndroidKeyStore.install()
        val roms = RomRepository(db, app.contentResolver, ScanActivityTracker())
        val platforms = PlatformRepository(db)
        val themes = ThemeRepository(db.themeDao(), SafThemeFileStore(app, ScrapingSettingsRepository(app)), app)
        val home = GetHomeDataUseCase(platforms, roms, UserCollectionRepository(db), db.gameMediaDao(), themes)
        val search = SearchViewModel(SearchGamesUseCase(roms, home), platforms, roms, AppEventBus())
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        val snes = Platform(internalName = "snes", displayName = "SNES", colorHex = "#000000", order = 1)
        fun rom(id: String, p: Platform, hidden: Boolean = false, fav: Boolean = false) =
            RomEntry(id = id, platformId = p.id, uri = "content://x/$id", fileName = "$id.rom", displayName = id, isHidden = hidden, isFavorite = fav)
        runBlocking {
            db.platformDao().insert(nes); db.platformDao().insert(snes)
            roms.syncPlatformRoms(nes.id, listOf(rom("Zelda Quest", nes, fav = true), rom("Mario", nes)))
            roms.syncPlatformRoms(snes.id, listOf(rom("Zelda Lore", snes), rom("Zelda Secret", snes, hidden = true)))
        }
        fun results(): List<String> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SearchViewModel.QUERY_DEBOUNCE_MS + 50))
            AppTestSupport.awaitMain("search finished", 100, 50) { !search.uiState.value.isLoading }
            return search.uiState.value.results.map { it.title }
        }

        search.onOpened()
        search.onQueryChanged("zel")
        assertEquals(setOf("Zelda Quest", "Zelda Lore"), results().toSet())
        assertEquals(listOf("NES", "SNES"), search.uiState.value.platformOptions.map { it.name })

        search.onPlatformFilterChanged(snes.id)
        assertEquals(listOf("Zelda Lore"), results())

        search.onPlatformFiltersCleared()
        search.onFavoritesOnlyToggled()
        assertEquals(listOf("Zelda Quest"), results())
    }
}
