package com.obnelia.launcher.ui.home.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ApplyThemeSettingsUseCase
import com.obnelia.launcher.data.themes.ThemeCatalogRepository
import com.obnelia.launcher.data.themes.ThemeInstaller
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.ThemeTransferManager
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.usecase.ExportThemePackUseCase
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Screen state for the theme hub: installed themes, the merged library, catalog load status,
 * active overlay files and exported pack ids, all kept in one UiState flow.
 */
class ThemeHubViewModel @Inject constructor(
    internal val themeRepository: ThemeRepository,
    private val catalogRepository: ThemeCatalogRepository,
    private val installer: ThemeInstaller,
    private val platformRepository: PlatformRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val applyThemeSettingsUseCase: ApplyThemeSettingsUseCase,
    private val exportThemePack: ExportThemePackUseCase,
    private val themeTransfers: ThemeTransferManager,
) : ViewModel() {
    private val TAG = "ThemeHubViewModel"

    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    val tabNavigationButtons: StateFlow<SettingsTabNavigationButtons> =
        appSettingsRepository.getSettingsTabNavigationButtons()

    /**
     * Plain fields shared by refreshCatalog and the library collector; the flow does not watch
     * them, so changes show up only on the next merge.
     */
    internal var catalogEntries: List<CatalogEntry> = emptyList()
    internal var installedSettingsPresetIds: Set<String> = emptySet()

    /** App version passed to theme recovery, catalog loading and library merging. */
    private val CURRENT_VERSION = "0.6.0-alpha06"

    init {
        observeTransfers()
        viewModelScope.launch {
            refreshSettingsUndo()
        }
        // Combine installed themes, selections, overrides and platforms.
        viewModelScope.launch {
            // Selections and platforms are ignored in the result but still trigger a fresh emit
            // whenever they change.
            combine(
                themeRepository.observeInstalledThemes(),
                themeRepository.observeSelections(),
                themeRepository.observeOverrides(),
                platformRepository.getAllPlatforms(),
            ) { localInstalledThemes, _, overrides, _ ->
                localInstalledThemes to overrides
            }.collect { (localInstalledThemes, overrides) ->
                _uiState.update {
                    it.copy(
                        installedThemes = localInstalledThemes,
                        themeOverrides = overrides,
                    )
                }
            }
        }
        viewModelScope.launch {
            // Merges with whatever catalogEntries holds at this emission, which is empty until the
            // first successful load.
            themeRepository.observeInstalledThemes().collect { themes ->
                // Keep the merged library in step with the installed themes.
                _uiState.update { state ->
                    state.copy(
                        libraryThemes = mergeLibrary(themes, catalogEntries, CURRENT_VERSION, installedSettingsPresetIds),
                    )
                }
            }
        }
        // Track the active files of the current section.
        viewModelScope.launch {
            combine(
                themeRepository.observeInstalledThemes(),
                themeRepository.observeOverlaySources(),
                platformRepository.getAllPlatforms(),
            ) { themes, overlaySources, platforms ->
                val section = when (_uiState.value.activeSection) {
                    ThemeHubSection.Background -> "wallpaper"
                    ThemeHubSection.Carousel -> "carousel"
                    ThemeHubSection.Overlays -> "overlay"
                    ThemeHubSection.Install -> "wallpaper"
                    ThemeHubSection.Performance -> "carousel"
                    ThemeHubSection.SettingsPresets -> "settings"
                }
                getActiveOverlayFiles(themes, overlaySources, platforms.map { it.name }, section)
            }.collect { active ->
                _uiState.update { it.copy(activeOverlayFiles = active) }
            }
        }
    }

    /**
     * Recover bundled themes, load the catalog, merge the library and cache media
     * for installed catalog themes. Ignored while a load is already running.
     */
    fun refreshCatalog() {
        // Returns before launching, so a second call during a load starts no parallel load and
        // leaves the flags untouched.
        if (_uiState.value.catalogLoading) return
        _uiState.update { it.copy(catalogLoading = true, catalogError = false, catalogFromCache = false) }
        viewModelScope.launch {
            // Recover themes from the assets folder; failures are only logged.
            try {
                themeRepository.recoverInstalledThemes(CURRENT_VERSION, System.currentTimeMillis())
            } catch (ce: CancellationException) {
                // Rethrow so that coroutine cancellation is not swallowed by the catch below;
                // other recovery failures do not stop the catalog load.
                throw ce
            } catch (e: Exception) {
                Log.w(TAG, "Unable to recover themes from the assets folder", e)
            }
            val result = catalogRepository.loadCatalog(CURRENT_VERSION)
            if (result.isSuccess) {
                // Replaced only on success; after a failure the last loaded entries stay and are
                // merged again.
                catalogEntries = result.getOrThrow().items.map { it.entry }
            }
            val loaded = result.getOrNull()
            _uiState.update { state ->
                state.copy(
                    catalogLoading = false,
                    catalogError = result.isFailure,
                    catalogFromCache = loaded?.fromCache == true,
                    libraryThemes = mergeLibrary(
                        localInstalledThemes = state.installedThemes,
                        catalogEntries = catalogEntries,
                        currentVersion = CURRENT_VERSION,
                        installedSettingsPresetIds = installedSettingsPresetIds,
                    ),
                )
            }
            // Cache media for installed catalog themes.
            if (result.isSuccess) {
                // Read after the state update, so it uses the installed list current at this
                // point.
                val installedIds = _uiState.value.installedThemes.map { it.id }.toSet()
                for (entry in catalogEntries.filter { it.id in installedIds }) {
                    installer.cacheCatalogMediaIfMissing(entry)
                }
            }
        }
    }

    fun refreshExportedPackIds() {
        viewModelScope.launch {
            // Any failure shows as no exported packs.
            val packIds = runCatching { themeRepository.exportedPackIds() }.getOrDefault(emptySet())
            _uiState.update { it.copy(exportedPackIds = packIds) }
        }
    }

}
