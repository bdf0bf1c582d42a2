package com.obnelia.launcher.data.themes

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.theme.CatalogRepo
import com.obnelia.launcher.domain.theme.ThemeCatalog
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemeCredit
import com.obnelia.launcher.domain.theme.ThemeRegistry

/**
 * Parses and encodes the two remote JSON documents the theme store consumes:
 * the central `catalog.json` registry ([ThemeRegistry]) and a repo's flat
 * `themes.json` manifest ([ThemeCatalog] of opaque [CatalogEntry]).
 *
 * Pure: a thin Gson wrapper with no Android or network dependency, so it's
 * fully unit-testable from raw JSON strings.
 *
 * **Never crashes on bad remote data.** A malformed/empty document or one
 * without a `schemaVersion` yields an Invalid result. Entries missing a required
 * field (id/name/version/downloadUrl) are skipped individually — one bad entry
 * never wipes the whole catalog. Unknown component-type names are dropped, not
 * fatal.
 */
class ThemeCatalogParser(
    private val gson: Gson = Gson(),
) {

    /** Parse the registry; lenient about unknown fields (schema may grow). */
    fun parseRegistry(json: String): ThemeRegistryParseResult {
        // Gson returns null rather than throwing for an empty or whitespace-only string, so that
        // case reaches the elvis below instead of the catch.
        val dto = try {
            gson.fromJson(json, RegistryDto::class.java)
        } catch (e: JsonSyntaxException) {
            return ThemeRegistryParseResult.Invalid("Malformed catalog.json: ${e.message}")
        } ?: return ThemeRegistryParseResult.Invalid("Empty catalog.json")

        // Only presence is checked; any Int value is accepted, with no comparison against
        // REGISTRY_SCHEMA_VERSION.
        val version = dto.schemaVersion
            ?: return ThemeRegistryParseResult.Invalid("Missing schemaVersion")

        // JSON null elements in repos are skipped along with entries that fail validation.
        val repos = dto.repos.orEmpty().mapNotNull { it?.toRepoOrNull() }
        return ThemeRegistryParseResult.Success(
            registry = ThemeRegistry(schemaVersion = version, repos = repos),
        )
    }

    /** Parse a repo's `themes.json` manifest. */
    fun parseThemeIndex(json: String): ThemeCatalogParseResult {
        // As in parseRegistry, blank input comes back as null, not as a JsonSyntaxException.
        val dto = try {
            gson.fromJson(json, CatalogDto::class.java)
        } catch (e: JsonSyntaxException) {
            return ThemeCatalogParseResult.Invalid("Malformed theme index: ${e.message}")
        } ?: return ThemeCatalogParseResult.Invalid("Empty theme index")

        // Any schemaVersion value passes; only a missing or null one is rejected.
        val version = dto.schemaVersion
            ?: return ThemeCatalogParseResult.Invalid("Missing schemaVersion")

        // JSON null elements and invalid entries are dropped one by one, never failing the whole
        // index.
        val entries = dto.themes.orEmpty().mapNotNull { it?.toEntryOrNull() }
        return ThemeCatalogParseResult.Success(
            catalog = ThemeCatalog(schemaVersion = version, themes = entries),
        )
    }

    /** Encode catalog entries as `themes.json` JSON. */
    fun encodeThemeIndex(entries: List<CatalogEntry>): String = gson.toJson(
        CatalogDto(
            schemaVersion = INDEX_SCHEMA_VERSION,
            themes = entries.map { it.toDto() },
        ),
    )

    private fun RepoDto.toRepoOrNull(): CatalogRepo? {
        // The trimmed URL is what gets stored, so surrounding whitespace in the source is dropped.
        val url = indexUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // A repo entry is only usable if its index URL is an https URL; anything
        // else is skipped so a bad source never reaches the caller.
        if (!url.startsWith(INDEX_URL_SCHEME, ignoreCase = true)) return null
        // With no usable name, the index URL doubles as the display name.
        val displayName = name?.trim()?.takeIf { it.isNotEmpty() } ?: url
        return CatalogRepo(name = displayName, indexUrl = url)
    }

    private fun CatalogEntryDto.toEntryOrNull(): CatalogEntry? {
        // id and name are rejected when blank but are kept untrimmed. Version is only checked for
        // presence, so 0 or a negative value passes.
        val theId = id?.takeIf { it.isNotBlank() } ?: return null
        val theName = name?.takeIf { it.isNotBlank() } ?: return null
        val theVersion = version ?: return null
        val theDownloadUrl = downloadUrl?.takeIf { it.isNotBlank() } ?: return null

        return CatalogEntry(
            id = theId,
            name = theName,
            author = author ?: "",
            description = description?.takeIf { it.isNotBlank() },
            version = theVersion,
            minAppVersion = minAppVersion?.takeIf { it.isNotBlank() },
            contains = contains.orEmpty()
                .mapNotNull { raw -> raw?.let { componentTypeOrNull(it) } }
                .toSet(),
            previewImageUrl = previewImageUrl?.takeIf { it.isNotBlank() },
            screenshots = screenshots.orEmpty().mapNotNull { url -> url?.takeIf { it.isNotBlank() } },
            downloadUrl = theDownloadUrl,
            sizeBytes = sizeBytes,
            hasSettingsPreset = hasSettingsPreset ?: false,
            sha256 = sha256?.takeIf { it.isNotBlank() },
            credits = parseCredits(credits),
        )
    }

    /**
     * Parses the lenient `credits` block: an optional JSON array of
     * `{asset, author, url?}` objects, all fields optional strings.
     *
     * Tolerant by design (matches the parser's do-not-fail posture): an absent
     * block, a non-array value, a non-object element, or a field of the wrong
     * JSON type all degrade gracefully — the bad field/element is skipped, never
     * fatal to the theme or the repo. In particular a non-string primitive or a
     * nested object/array is rejected (only real strings count), as if the field
     * were absent.
     */
    private fun parseCredits(element: JsonElement?): List<ThemeCredit> {
        // A non-array credits value, including an object or a string, yields no credits rather
        // than an error.
        val array = element as? JsonArray ?: return emptyList()
        return array.mapNotNull { el ->
            val obj = el as? JsonObject ?: return@mapNotNull null
            val asset = obj["asset"].stringOrNull()
            val author = obj["author"].stringOrNull()
            val url = obj["url"].stringOrNull()
            // Ignore a wholly empty credit record; keep anything carrying a name.
            if (asset == null && author == null) null else ThemeCredit(asset, author, url)
        }
    }

    /**
     * Only JSON strings count; a number such as 5 is rejected even though asString could render
     * it. Whitespace-only strings also become null.
     */
    private fun JsonElement?.stringOrNull(): String? =
        (this as? JsonPrimitive)?.takeIf { it.isString }?.asString?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Empty credits are encoded as null; Gson omits null fields by default, and parseCredits reads
     * an absent block back as an empty list.
     */
    private fun CatalogEntry.toDto(): CatalogEntryDto = CatalogEntryDto(
        id = id,
        name = name,
        author = author,
        description = description,
        version = version,
        minAppVersion = minAppVersion,
        contains = contains.map { it.name },
        previewImageUrl = previewImageUrl,
        screenshots = screenshots,
        downloadUrl = downloadUrl,
        sizeBytes = sizeBytes,
        hasSettingsPreset = hasSettingsPreset,
        sha256 = sha256,
        credits = if (credits.isEmpty()) null else gson.toJsonTree(credits),
    )

    /**
     * Matching trims the input and ignores case, so " icons " and "ICONS" resolve to the same
     * constant. The toSet above then collapses such duplicates.
     */
    private fun componentTypeOrNull(raw: String): ThemeComponentType? =
        ThemeComponentType.entries.firstOrNull { it.name.equals(raw.trim(), ignoreCase = true) }

    // --- DTOs (flat, lenient) ---

    private data class RegistryDto(
        val schemaVersion: Int? = null,
        val repos: List<RepoDto?>? = null,
    )

    private data class RepoDto(
        val name: String? = null,
        val indexUrl: String? = null,
    )

    private data class CatalogDto(
        val schemaVersion: Int? = null,
        val themes: List<CatalogEntryDto?>? = null,
    )

    /**
     * Every field is nullable because Gson fills absent or JSON-null fields with null regardless
     * of Kotlin types. credits stays a raw JsonElement so a wrong-typed credits block can't throw
     * and fail the whole index.
     */
    private data class CatalogEntryDto(
        val id: String? = null,
        val name: String? = null,
        val author: String? = null,
        val description: String? = null,
        val version: Int? = null,
        val minAppVersion: String? = null,
        val contains: List<String?>? = null,
        val previewImageUrl: String? = null,
        val screenshots: List<String?>? = null,
        val downloadUrl: String? = null,
        val sizeBytes: Long? = null,
        val hasSettingsPreset: Boolean? = null,
        val sha256: String? = null,
        val credits: JsonElement? = null,
    )

    companion object {
        const val REGISTRY_SCHEMA_VERSION = 2

        const val INDEX_SCHEMA_VERSION = 1

        private const val INDEX_URL_SCHEME = "https://"
    }
}
