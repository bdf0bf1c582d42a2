/*
 * Keeps the scraping settings in two SharedPreferences files: API keys and ScreenScraper login go
 * to an encrypted file, and everything else goes to a plain one. Each value is mirrored into a
 * MutableStateFlow that is exposed read-only. Construction fills every flow once, and reload()
 * repeats that after writes made outside this class. Each setter writes to its preferences file
 * with apply() first and then updates the matching flow, so observers see the new value at once
 * while the disk write finishes in the background. Pending RetroAchievements refreshes are the
 * exception: they live only in preferences and are re-read and re-encoded on every call.
 */
package com.obnelia.launcher.data.repositories

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import android.content.Context
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Centraliza las prefs de scraping.
 *
 * Usa EncryptedSharedPreferences (Android Keystore) para secretos y regular prefs para el resto.
 */
@Singleton
class ScrapingSettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * The key is built lazily, but the init block reads API keys during construction, so in
     * practice the key and the encrypted file are both set up when the singleton is created.
     */
    private val masterKey: MasterKey by lazy {
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    /**
     * A Kotlin lazy initializer that throws caches nothing, so if the second create below also
     * fails, the exception reaches the caller and the next access tries again from the start.
     */
    private val encryptedPrefs by lazy {
        try {
            createEncryptedPrefs()
        } catch (e: Exception) {
            // Encrypted prefs unreadable — wipe and recreate.
            // Stored API keys and credentials are lost, but app won't crash.
            android.util.Log.w(TAG, "Encrypted prefs corrupted, resetting (API keys will need re-entry)", e)
            // Deleting the whole named file is what lets the retry begin from an empty store;
            // recreating it over the unreadable data would probably fail the same way.
            context.deleteSharedPreferences(ENCRYPTED_PREFS_NAME)
            createEncryptedPrefs()
        }
    }

    /**
     * Key names are encrypted with the deterministic SIV scheme so that the same name always maps
     * to the same stored entry and lookups work; values use GCM.
     */
    private fun createEncryptedPrefs(): android.content.SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            ENCRYPTED_PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /** Re-reads all values from SharedPreferences into StateFlows. Call after out-of-band writes. */
    fun reload() {
        // Runs the same loaders as init and in the same order, so the service-enabled map ends up
        // rebuilt from the fixed provider list, as it is after construction.
        loadSettings()
        loadProviderOrder()
        loadServiceEnabled()
        loadMediaTypeSettings()
        loadScreenScraperRegionPriority()
    }

    /**
     * Declared below reload() without harm, because it is lazy and is only touched when a loader
     * or setter first runs.
     */
    private val regularPrefs by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // StateFlows for reactive UI
    private val _assetsBasePath = MutableStateFlow<String?>(null)
    /**
     * Every flow below starts at a placeholder default and only shows stored values once init has
     * run.
     */
    val assetsBasePath: StateFlow<String?> = _assetsBasePath.asStateFlow()

    private val _steamGridDbApiKey = MutableStateFlow<String?>(null)
    val steamGridDbApiKey: StateFlow<String?> = _steamGridDbApiKey.asStateFlow()

    private val _screenScraperUsername = MutableStateFlow<String?>(null)
    val screenScraperUsername: StateFlow<String?> = _screenScraperUsername.asStateFlow()

    /**
     * Falls back to a default list kept elsewhere until init reads the stored priority.
     */
    private val _screenScraperRegionPriority = MutableStateFlow(ScreenScraperRegions.DEFAULT_PRIORITY)
    val screenScraperRegionPriority: StateFlow<List<String>> = _screenScraperRegionPriority.asStateFlow()

    private val _retroAchievementsUsername = MutableStateFlow<String?>(null)
    val retroAchievementsUsername: StateFlow<String?> = _retroAchievementsUsername.asStateFlow()

    private val _retroAchievementsApiKey = MutableStateFlow<String?>(null)
    /** API key (web key) de RetroAchievements. */
    val retroAchievementsApiKey: StateFlow<String?> = _retroAchievementsApiKey.asStateFlow()

    /**
     * Maps a provider id to its toggle; ids missing from the map are answered by isServiceEnabled
     * from preferences instead.
     */
    private val _serviceEnabled = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val serviceEnabled: StateFlow<Map<String, Boolean>> = _serviceEnabled.asStateFlow()

    private val _providerOrder = MutableStateFlow(DEFAULT_PROVIDER_ORDER)
    val providerOrder: StateFlow<List<String>> = _providerOrder.asStateFlow()

    private val _scrapeCover = MutableStateFlow(true)
    val scrapeCover: StateFlow<Boolean> = _scrapeCover.asStateFlow()

    private val _scrapeScreenshots = MutableStateFlow(true)
    val scrapeScreenshots: StateFlow<Boolean> = _scrapeScreenshots.asStateFlow()

    private val _scrapeFanart = MutableStateFlow(true)
    val scrapeFanart: StateFlow<Boolean> = _scrapeFanart.asStateFlow()

    private val _scrapeLogos = MutableStateFlow(true)
    val scrapeLogos: StateFlow<Boolean> = _scrapeLogos.asStateFlow()

    private val _scrapeMetadata = MutableStateFlow(true)
    val scrapeMetadata: StateFlow<Boolean> = _scrapeMetadata.asStateFlow()

    private val _scrapeVideos = MutableStateFlow(false)
    val scrapeVideos: StateFlow<Boolean> = _scrapeVideos.asStateFlow()

    /**
     * Holds a parsed enum value rather than the raw stored string, and the parsing happens in
     * loadMediaTypeSettings.
     */
    private val _coverFormat = MutableStateFlow(CoverFormatPreference.DEFAULT)
    val coverFormat: StateFlow<CoverFormatPreference> = _coverFormat.asStateFlow()

    /**
     * Must stay below all the MutableStateFlow properties, because Kotlin runs initializers in
     * textual order and the backing flows would still be null if this block ran earlier.
     */
    init {
        loadSettings()
        loadProviderOrder()
        loadServiceEnabled()
        loadMediaTypeSettings()
        loadScreenScraperRegionPriority()
    }

    private fun loadSettings() {
        _assetsBasePath.value = regularPrefs.getString(KEY_ASSETS_BASE_PATH, null)
        _steamGridDbApiKey.value = getApiKey(SERVICE_STEAMGRIDDB)
        // Only the username is exposed as a flow; it is null unless both the username and the
        // password entries exist.
        _screenScraperUsername.value = getScreenScraperCredentials()?.first
        _retroAchievementsUsername.value = regularPrefs.getString(KEY_RETROACHIEVEMENTS_USERNAME, null)
        _retroAchievementsApiKey.value = getApiKey(SERVICE_RETROACHIEVEMENTS)
    }

    /**
     * The map always ends up with exactly these four keys, whatever order is stored, because this
     * runs after loadProviderOrder and replaces the map it built.
     */
    private fun loadServiceEnabled() {
        // Load all providers that can be disabled:
        // ScreenScraper, SteamGridDB, IGDB, TheGamesDB
        val providers = listOf(
            SERVICE_SCREENSCRAPER,
            SERVICE_STEAMGRIDDB,
            SERVICE_IGDB,
            SERVICE_THEGAMESDB
        )
        // A provider that has never been toggled counts as enabled.
        _serviceEnabled.value = providers.associateWith {
            regularPrefs.getBoolean(KEY_SERVICE_ENABLED_PREFIX + it, true)  // Default: enabled
        }
    }

    /**
     * Videos are the only media type that is off by default; every other type defaults to on.
     */
    private fun loadMediaTypeSettings() {
        _scrapeCover.value = regularPrefs.getBoolean(KEY_SCRAPE_COVER, true)
        _scrapeScreenshots.value = regularPrefs.getBoolean(KEY_SCRAPE_SCREENSHOTS, true)
        _scrapeFanart.value = regularPrefs.getBoolean(KEY_SCRAPE_FANART, true)
        _scrapeLogos.value = regularPrefs.getBoolean(KEY_SCRAPE_LOGOS, true)
        _scrapeMetadata.value = regularPrefs.getBoolean(KEY_SCRAPE_METADATA, true)
        _scrapeVideos.value = regularPrefs.getBoolean(KEY_SCRAPE_VIDEOS, false)
        // A null string, when nothing has been saved yet, goes through the same parser as a stored
        // value.
        _coverFormat.value = CoverFormatPreference.fromPrefValue(
            regularPrefs.getString(KEY_SCRAPE_COVER_FORMAT, null)
        )
    }

    /**
     * Reads preferences through the public getter, so the flow and direct callers parse the string
     * the same way.
     */
    private fun loadScreenScraperRegionPriority() {
        _screenScraperRegionPriority.value = getScreenScraperRegionPriority()
    }

    // ========== API Keys (Encrypted) ==========

    fun getApiKey(serviceId: String): String? {
        // Stored under the prefix plus the service id, for example "api_key_steamgriddb".
        return encryptedPrefs.getString(KEY_API_KEY_PREFIX + serviceId, null)
    }

    /**
     * Any service id is persisted, but only SteamGridDB and RetroAchievements have flows to
     * update; other ids are readable only through getApiKey.
     */
    fun setApiKey(serviceId: String, key: String) {
        encryptedPrefs.edit().putString(KEY_API_KEY_PREFIX + serviceId, key).apply()
        when (serviceId) {
            SERVICE_STEAMGRIDDB -> _steamGridDbApiKey.value = key
            SERVICE_RETROACHIEVEMENTS -> _retroAchievementsApiKey.value = key
        }
    }

    /**
     * Removes the entry instead of writing null, so getApiKey returns its null default afterwards.
     */
    fun clearApiKey(serviceId: String) {
        encryptedPrefs.edit().remove(KEY_API_KEY_PREFIX + serviceId).apply()
        when (serviceId) {
            SERVICE_STEAMGRIDDB -> _steamGridDbApiKey.value = null
            SERVICE_RETROACHIEVEMENTS -> _retroAchievementsApiKey.value = null
        }
    }

    // ========== User Credentials (Encrypted) ==========

    fun getScreenScraperCredentials(): Pair<String, String>? {
        // Composed keys look like "user_creds_screenscraper_user" and
        // "user_creds_screenscraper_pass".
        val username = encryptedPrefs.getString(KEY_USER_CREDENTIALS_PREFIX + "$SERVICE_SCREENSCRAPER" + "_user", null)
        val password = encryptedPrefs.getString(KEY_USER_CREDENTIALS_PREFIX + "$SERVICE_SCREENSCRAPER" + "_pass", null)
        // If only one half is stored, the pair counts as absent.
        return if (username != null && password != null) Pair(username, password) else null
    }

    /**
     * Both entries go into one editor so they are committed together; the password is never put
     * into a flow.
     */
    fun setScreenScraperCredentials(username: String, password: String) {
        encryptedPrefs.edit()
            .putString(KEY_USER_CREDENTIALS_PREFIX + "$SERVICE_SCREENSCRAPER" + "_user", username)
            .putString(KEY_USER_CREDENTIALS_PREFIX + "$SERVICE_SCREENSCRAPER" + "_pass", password)
            .apply()
        _screenScraperUsername.value = username
    }

    fun clearScreenScraperCredentials() {
        encryptedPrefs.edit()
            .remove(KEY_USER_CREDENTIALS_PREFIX + "$SERVICE_SCREENSCRAPER" + "_user")
            .remove(KEY_USER_CREDENTIALS_PREFIX + "$SERVICE_SCREENSCRAPER" + "_pass")
            .apply()
        _screenScraperUsername.value = null
    }

    /**
     * Reads the encrypted file on every call instead of using the username flow, so the password
     * is checked too.
     */
    fun hasScreenScraperCredentials(): Boolean = getScreenScraperCredentials() != null

    // ========== Assets Base Path ==========

    @JvmName("currentAssetsBasePath")
    fun getAssetsBasePath(): String? = _assetsBasePath.value

    /**
     * The value is stored as given without any check.
     */
    fun setAssetsBasePath(uri: String) {
        regularPrefs.edit().putString(KEY_ASSETS_BASE_PATH, uri).apply()
        _assetsBasePath.value = uri
    }

    fun clearAssetsBasePath() {
        regularPrefs.edit().remove(KEY_ASSETS_BASE_PATH).apply()
        _assetsBasePath.value = null
    }

    // ========== Service Toggles ==========

    fun isServiceEnabled(serviceId: String): Boolean {
        // Prefers the in-memory map and falls back to the stored toggle for ids outside it, which
        // still defaults to enabled.
        return _serviceEnabled.value[serviceId] ?: regularPrefs.getBoolean(KEY_SERVICE_ENABLED_PREFIX + serviceId, true)
    }

    fun setServiceEnabled(serviceId: String, enabled: Boolean) {
        regularPrefs.edit().putBoolean(KEY_SERVICE_ENABLED_PREFIX + serviceId, enabled).apply()
        // Builds a new map instead of changing the old one, because MutableStateFlow skips values
        // equal to the current one and an in-place change would emit nothing.
        _serviceEnabled.value = _serviceEnabled.value.toMutableMap().apply { put(serviceId, enabled) }
    }

    // ========== Media Type Toggles ==========

    fun isScrapeCoverEnabled(): Boolean = _scrapeCover.value
    /**
     * This setter and the five below it share one pattern: persist the boolean under its own key,
     * then publish it.
     */
    fun setScrapeCoverEnabled(enabled: Boolean) {
        regularPrefs.edit().putBoolean(KEY_SCRAPE_COVER, enabled).apply()
        _scrapeCover.value = enabled
    }

    fun isScrapeScreenshotsEnabled(): Boolean = _scrapeScreenshots.value
    fun setScrapeScreenshotsEnabled(enabled: Boolean) {
        regularPrefs.edit().putBoolean(KEY_SCRAPE_SCREENSHOTS, enabled).apply()
        _scrapeScreenshots.value = enabled
    }

    fun isScrapeFanartEnabled(): Boolean = _scrapeFanart.value
    fun setScrapeFanartEnabled(enabled: Boolean) {
        regularPrefs.edit().putBoolean(KEY_SCRAPE_FANART, enabled).apply()
        _scrapeFanart.value = enabled
    }

    fun isScrapeLogosEnabled(): Boolean = _scrapeLogos.value
    fun setScrapeLogosEnabled(enabled: Boolean) {
        regularPrefs.edit().putBoolean(KEY_SCRAPE_LOGOS, enabled).apply()
        _scrapeLogos.value = enabled
    }

    fun isScrapeMetadataEnabled(): Boolean = _scrapeMetadata.value
    fun setScrapeMetadataEnabled(enabled: Boolean) {
        regularPrefs.edit().putBoolean(KEY_SCRAPE_METADATA, enabled).apply()
        _scrapeMetadata.value = enabled
    }

    fun isScrapeVideosEnabled(): Boolean = _scrapeVideos.value
    fun setScrapeVideosEnabled(enabled: Boolean) {
        regularPrefs.edit().putBoolean(KEY_SCRAPE_VIDEOS, enabled).apply()
        _scrapeVideos.value = enabled
    }

    // ========== Cover format preference ==========

    /**
     * Preferencia de formato de carátula. Default [CoverFormatPreference.DEFAULT].
     */
    fun getCoverFormatPreference(): CoverFormatPreference = _coverFormat.value

    /**
     * Persists the enum's own stored form, which fromPrefValue reads back in
     * loadMediaTypeSettings.
     */
    fun setCoverFormatPreference(preference: CoverFormatPreference) {
        regularPrefs.edit().putString(KEY_SCRAPE_COVER_FORMAT, preference.prefValue).apply()
        _coverFormat.value = preference
    }

    // ========== Provider Order ==========

    private fun loadProviderOrder() {
        // Stored as one comma-joined string, for example "igdb,screenscraper".
        val orderString = regularPrefs.getString(KEY_PROVIDER_ORDER, null)
        _providerOrder.value = if (orderString != null) {
            // Blank pieces are dropped, so a stored empty string becomes an empty list and then
            // the default order once the loop below appends every provider.
            val order = orderString.split(",").filter { it.isNotBlank() }.toMutableList()
            // Ensure all providers are in the list (in case new ones were added)
            for (provider in DEFAULT_PROVIDER_ORDER) {
                if (provider !in order) {
                    // Missing defaults go to the end in default order; for example,
                    // "igdb,screenscraper" becomes igdb, screenscraper, steamgriddb, thegamesdb.
                    // Unknown or duplicate ids already in the string are kept.
                    order.add(provider)
                }
            }
            order
        } else {
            DEFAULT_PROVIDER_ORDER
        }
        // Sync service enabled state with provider order
        _serviceEnabled.value = _providerOrder.value.associateWith {
            // Earlier in-memory values win over stored ones; during init the map is still empty,
            // so every entry comes from preferences here.
            _serviceEnabled.value[it] ?: regularPrefs.getBoolean(KEY_SERVICE_ENABLED_PREFIX + it, true)
        }
    }

    /**
     * Returns the cached list; it does not read preferences again.
     */
    fun getProviderOrder(): List<String> = _providerOrder.value

    /**
     * Ids are joined with commas and split on them when read, so an id that contains a comma would
     * not round-trip.
     */
    fun setProviderOrder(order: List<String>) {
        regularPrefs.edit().putString(KEY_PROVIDER_ORDER, order.joinToString(",")).apply()
        _providerOrder.value = order
        // Sync service enabled with new order
        _serviceEnabled.value = order.associateWith {
            // Rebuilding from the new order drops toggles for ids that are no longer in the list
            // from the map, though their stored booleans remain.
            _serviceEnabled.value[it] ?: regularPrefs.getBoolean(KEY_SERVICE_ENABLED_PREFIX + it, true)
        }
    }

    /**
     * For example, in [a, b, c] moving b finds index 1, removes it and inserts it at 0, giving [b,
     * a, c]. An unknown id (index -1) or the first entry changes nothing.
     */
    fun moveProviderUp(providerId: String) {
        val order = _providerOrder.value.toMutableList()
        val index = order.indexOf(providerId)
        if (index > 0) {
            order.removeAt(index)
            order.add(index - 1, providerId)
            setProviderOrder(order)
        }
    }

    /**
     * The bounds check makes the last entry and unknown ids do nothing; otherwise, for example, a
     * in [a, b, c] moves to index 1, giving [b, a, c].
     */
    fun moveProviderDown(providerId: String) {
        val order = _providerOrder.value.toMutableList()
        val index = order.indexOf(providerId)
        if (index >= 0 && index < order.size - 1) {
            order.removeAt(index)
            order.add(index + 1, providerId)
            setProviderOrder(order)
        }
    }

    // ========== ScreenScraper Region Priority ==========

    /**
     * Reads the persisted priority from SharedPreferences, falling back to defaults on parse error.
     * Prefer the Flow (`screenScraperRegionPriority`) when observing from Compose/ViewModel code
     * so updates after [setScreenScraperRegionPriority] propagate.
     */
    fun getScreenScraperRegionPriority(): List<String> {
        // Unlike the other getters, this one reads preferences on every call, not the flow.
        val priorityString = regularPrefs.getString(KEY_SCREENSCRAPER_REGION_PRIORITY, null)
        return if (priorityString != null) {
            try {
                // A stored empty string gives an empty list here, not the defaults; defaults come
                // back only when nothing is stored.
                priorityString.split(",").filter { it.isNotBlank() }
            } catch (e: Exception) {
                ScreenScraperRegions.DEFAULT_PRIORITY
            }
        } else {
            ScreenScraperRegions.DEFAULT_PRIORITY
        }
    }

    /**
     * Region codes are joined with commas, so the same no-comma rule applies as for provider ids.
     */
    fun setScreenScraperRegionPriority(regions: List<String>) {
        regularPrefs.edit().putString(KEY_SCREENSCRAPER_REGION_PRIORITY, regions.joinToString(",")).apply()
        _screenScraperRegionPriority.value = regions
    }

    // ========== RetroAchievements Credentials ==========

    /** Username actual de RetroAchievements (en claro en SharedPreferences — no es secreto). */
    fun getRetroAchievementsUsername(): String? = _retroAchievementsUsername.value

    /**
     * The username goes to the plain file; only the API key is encrypted.
     */
    fun setRetroAchievementsUsername(username: String) {
        regularPrefs.edit().putString(KEY_RETROACHIEVEMENTS_USERNAME, username).apply()
        _retroAchievementsUsername.value = username
    }

    fun clearRetroAchievementsUsername() {
        regularPrefs.edit().remove(KEY_RETROACHIEVEMENTS_USERNAME).apply()
        _retroAchievementsUsername.value = null
    }

    /** Web API key (cifrada) de RetroAchievements. */
    fun getRetroAchievementsApiKey(): String? = _retroAchievementsApiKey.value ?: getApiKey(SERVICE_RETROACHIEVEMENTS)

    /** True cuando hay cuenta RA conectada (username + API key). */
    fun hasRetroAchievementsCredentials(): Boolean =
        !_retroAchievementsUsername.value.isNullOrBlank() && getRetroAchievementsApiKey().isNullOrBlank().not()

    /** Desvincula RetroAchievements (borra username y API key). */
    fun clearRetroAchievementsCredentials() {
        // Clearing the API key through the shared method also nulls its flow.
        clearRetroAchievementsUsername()
        clearApiKey(SERVICE_RETROACHIEVEMENTS)
    }

    // ========== RetroAchievements pending refreshes ==========

    fun getRetroAchievementsPendingRefreshes(): List<RaPendingRefresh> {
        // The default empty set and orEmpty() both give an empty list when nothing is stored.
        // Entries that fail to decode are skipped, and the rest are sorted by launch time because
        // a Set keeps no order.
        val raw = regularPrefs.getStringSet(KEY_RA_PENDING_REFRESHES, emptySet()).orEmpty()
        return raw.mapNotNull { decodeRaPendingRefresh(it) }
            .sortedBy { it.launchedAt }
    }

    /**
     * At most one refresh is kept per raGameId, and a new one replaces the old.
     */
    fun upsertRetroAchievementsPendingRefresh(refresh: RaPendingRefresh) {
        // Reading back through the getter means malformed stored entries are left out, so every
        // write also removes them from the file.
        val current = getRetroAchievementsPendingRefreshes().associateBy { it.raGameId }.toMutableMap()
        current[refresh.raGameId] = refresh
        regularPrefs.edit()
            .putStringSet(KEY_RA_PENDING_REFRESHES, current.values.map { encodeRaPendingRefresh(it) }.toSet())
            .apply()
    }

    /**
     * Rewrites the whole set even when the id is absent, which also removes any entries that
     * cannot be decoded.
     */
    fun removeRetroAchievementsPendingRefresh(raGameId: Int) {
        val filtered = getRetroAchievementsPendingRefreshes().filterNot { it.raGameId == raGameId }
        regularPrefs.edit()
            .putStringSet(KEY_RA_PENDING_REFRESHES, filtered.map { encodeRaPendingRefresh(it) }.toSet())
            .apply()
    }

    /**
     * Removes the key, so the next read falls back to an empty set.
     */
    fun clearRetroAchievementsPendingRefreshes() {
        regularPrefs.edit().remove(KEY_RA_PENDING_REFRESHES).apply()
    }

    companion object {
        private const val TAG = "ScrapingSettingsRepo"

        // Service IDs for API keys
        const val SERVICE_SCREENSCRAPER = "screenscraper"
        /**
         * These ids are used to build encrypted and plain key names, so renaming one orphans the
         * values already stored under it.
         */
        const val SERVICE_STEAMGRIDDB = "steamgriddb"
        const val SERVICE_THEGAMESDB = "thegamesdb"
        const val SERVICE_IGDB = "igdb"
        const val SERVICE_RETROACHIEVEMENTS = "retroachievements"

        // Default provider order (can be reordered by user)
        val DEFAULT_PROVIDER_ORDER = listOf(
            SERVICE_SCREENSCRAPER,
            SERVICE_STEAMGRIDDB,
            SERVICE_IGDB,
            SERVICE_THEGAMESDB
        )

        // Encrypted prefs
        private const val ENCRYPTED_PREFS_NAME = "scraping_settings_encrypted"
        /**
         * The two prefixes below are joined with a service id to form each encrypted key.
         */
        private const val KEY_API_KEY_PREFIX = "api_key_"
        private const val KEY_USER_CREDENTIALS_PREFIX = "user_creds_"

        // Regular prefs
        private const val PREFS_NAME = "scraping_settings"
        private const val KEY_ASSETS_BASE_PATH = "assets_base_path"
        /**
         * Joined with a provider id, for example "service_enabled_igdb".
         */
        private const val KEY_SERVICE_ENABLED_PREFIX = "service_enabled_"
        private const val KEY_SCRAPE_COVER = "scrape_media_cover"
        private const val KEY_SCRAPE_SCREENSHOTS = "scrape_media_screenshots"
        private const val KEY_SCRAPE_FANART = "scrape_media_fanart"
        private const val KEY_SCRAPE_LOGOS = "scrape_media_logos"
        private const val KEY_SCRAPE_METADATA = "scrape_media_metadata"
        private const val KEY_SCRAPE_VIDEOS = "scrape_media_videos"
        private const val KEY_PROVIDER_ORDER = "provider_order"
        private const val KEY_SCREENSCRAPER_REGION_PRIORITY = "screenscraper_region_priority"
        private const val KEY_SCRAPE_COVER_FORMAT = "scrape_media_cover_format"

        // RetroAchievements account (username en claro; API key reusa KEY_API_KEY_PREFIX cifrado)
        private const val KEY_RETROACHIEVEMENTS_USERNAME = "retroachievements_username"

        // RetroAchievements pending refreshes
        private const val KEY_RA_PENDING_REFRESHES = "retroachievements_pending_refreshes"
        /**
         * Nothing escapes this character in romId or platformId, so a field that contains it
         * yields more than four parts and the entry is dropped on decode.
         */
        private const val RA_PENDING_DELIMITER = "|"

        /**
         * For example, game 42, rom "r1", platform "nes" and launchedAt 1000 encode as
         * "42|r1|nes|1000".
         */
        private fun encodeRaPendingRefresh(value: RaPendingRefresh): String =
            listOf(
                value.raGameId.toString(),
                value.romId,
                value.platformId,
                value.launchedAt.toString(),
            ).joinToString(RA_PENDING_DELIMITER)

        /**
         * Returns null instead of throwing, so mapNotNull in the getter can skip bad entries.
         */
        private fun decodeRaPendingRefresh(raw: String): RaPendingRefresh? {
            val parts = raw.split(RA_PENDING_DELIMITER)
            // The count must be exactly four; any other count means the fields cannot be split
            // back reliably.
            if (parts.size != 4) return null
            val raGameId = parts[0].toIntOrNull() ?: return null
            val launchedAt = parts[3].toLongOrNull() ?: return null
            return RaPendingRefresh(
                raGameId = raGameId,
                romId = parts[1],
                platformId = parts[2],
                launchedAt = launchedAt,
            )
        }
    }

    /**
     * Refresco pendiente de RetroAchievements para un juego lanzado. Se persiste como texto
     * separado por [RA_PENDING_DELIMITER].
     */
    data class RaPendingRefresh(
        val raGameId: Int,
        val romId: String,
        val platformId: String,
        val launchedAt: Long,
    )
}
