/*
 * Launches a ROM in an external emulator app, using the Player definitions served by
 * PlatformJsonRepository. launchGame looks up the Player, and launchWithPlayer parses the Player's
 * am start argument string and has buildIntent turn it into an Intent. buildIntent fills the
 * {file.uri}, {file.path} and {tags.name} placeholders through substituteValue and
 * readFileContentAsTag. The launch then moves down a chain of attempts: the parsed intent if it
 * resolves, an ACTION_VIEW intent for the package, the parsed intent started anyway, and finally
 * the package's launcher activity. Each outcome is recorded in AppDiagnostics and returned as a
 * LaunchResult rather than thrown.
 */
package com.obnelia.launcher.launcher

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.obnelia.launcher.data.models.daijishou.Player
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.utils.PsVitaZipUtils
import com.obnelia.launcher.utils.UriUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Custom launcher that reads emulator configuration from platforms.json definitions.
 */
@Singleton
class UnifiedEmulatorLauncher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformJsonRepository: PlatformJsonRepository,
    private val appDiagnostics: AppDiagnostics
) {

    /**
     * Every launch outcome ends as one of these two cases; Failure carries a readable reason built
     * by launchWithPlayer or launchGame.
     */
    sealed class LaunchResult {
        data object Success : LaunchResult()
        data class Failure(val reason: String) : LaunchResult()
    }
    
    /**
     * Launch a ROM with the specified player configuration.
     * 
     * @param romUri URI to the ROM file (content:// or file:// URI)
     * @param playerUniqueId Unique identifier of the emulator player
     * @return LaunchResult indicating success or failure with reason
     */
    fun launchGame(romUri: Uri, playerUniqueId: String, targetDisplayId: Int? = null): LaunchResult {
        // An unknown id stops here with a Failure, so no intent is built.
        val player = platformJsonRepository.getPlayer(playerUniqueId)
        if (player == null) {
            val failure = LaunchResult.Failure("Player not found: $playerUniqueId")
            appDiagnostics.recordEvent(
                category = "launch",
                message = "Player not found player=$playerUniqueId targetDisplayId=$targetDisplayId"
            )
            return failure
        }
        return launchWithPlayer(romUri, player, targetDisplayId)
    }
    
    /**
     * Launch a ROM with a specific Player configuration.
     *
     * @param romUri URI to the ROM file
     * @param player Player configuration from platforms.json
     * @return LaunchResult indicating success or failure
     */
    fun launchWithPlayer(romUri: Uri, player: Player, targetDisplayId: Int? = null): LaunchResult {
        // This outer try turns any exception from parsing, intent building or the first
        // startActivity into a Failure holding the exception message, so callers never see a
        // throw.
        return try {
            appDiagnostics.recordEvent(
                category = "launch",
                message = "Launch attempt player=${player.uniqueId} package=${player.packageName} targetDisplayId=$targetDisplayId"
            )
            // The parsed config drives every field buildIntent sets, including the action,
            // component, data, extras, categories and flags.
            val parsed = AmStartArgumentsParser.parse(player.amStartArguments)
            val intent = buildIntent(parsed, romUri)
            // The options are built once and passed to every startActivity below, so every attempt
            // targets the same display.
            val launchOptions = context.createFrontendLaunchOptions(targetDisplayId)
            
            // Check if the intent can be resolved
            if (intent.resolveActivity(context.packageManager) != null) {
                // Reached only when the parsed intent resolved, and this is the only branch logged
                // as path=parsed.
                android.util.Log.d("UnifiedEmulatorLauncher", "Launching with player=${player.uniqueId}, intent=${describeForLog(intent)}")
                context.startActivity(intent, launchOptions)
                appDiagnostics.recordEvent(
                    category = "launch",
                    message = "Launch success player=${player.uniqueId} package=${player.packageName} path=parsed targetDisplayId=$targetDisplayId"
                )
                LaunchResult.Success
            } else {
                // Try generic fallback with package name
                val packageName = player.packageName
                // A null packageName also falls into the "not installed" failure, because no
                // fallback can be built without a package.
                if (packageName != null && isPackageInstalled(packageName)) {
                    // This first fallback drops the parsed config and sends only the raw ROM URI
                    // as ACTION_VIEW to the package.
                    val fallbackIntent = createFallbackIntent(romUri, packageName)
                    if (fallbackIntent.resolveActivity(context.packageManager) != null) {
                        android.util.Log.d("UnifiedEmulatorLauncher", "Fallback ACTION_VIEW launch with package=$packageName")
                        context.startActivity(fallbackIntent, launchOptions)
                        appDiagnostics.recordEvent(
                            category = "launch",
                            message = "Launch success player=${player.uniqueId} package=$packageName path=fallback_view targetDisplayId=$targetDisplayId"
                        )
                        LaunchResult.Success
                    } else {
                        // Try the original intent anyway
                        try {
                            android.util.Log.d(
                                "UnifiedEmulatorLauncher",
                                "Direct launch attempt with package=$packageName, intent=${describeForLog(intent)}"
                            )
                            // Neither intent resolved, but the parsed intent is still started.
                            // Only an ActivityNotFoundException from this call moves on to the
                            // main activity fallback.
                            context.startActivity(intent, launchOptions)
                            appDiagnostics.recordEvent(
                                category = "launch",
                                message = "Launch success player=${player.uniqueId} package=$packageName path=direct targetDisplayId=$targetDisplayId"
                            )
                            LaunchResult.Success
                        } catch (e: ActivityNotFoundException) {
                            android.util.Log.d("UnifiedEmulatorLauncher", "Direct launch failed, trying main activity fallback", e)

                            // Null means the package has no launcher activity, and the code goes
                            // straight to the cannot_handle_file failure.
                            val mainActivityFallback = createMainActivityFallbackIntent(romUri, packageName)
                            if (mainActivityFallback != null) {
                                try {
                                    android.util.Log.d(
                                        "UnifiedEmulatorLauncher",
                                        "Main activity fallback with package=$packageName"
                                    )
                                    context.startActivity(mainActivityFallback, launchOptions)
                                    appDiagnostics.recordEvent(
                                        category = "launch",
                                        message = "Launch success player=${player.uniqueId} package=$packageName path=main_activity targetDisplayId=$targetDisplayId"
                                    )
                                    // The explicit return leaves launchWithPlayer from inside the
                                    // nested try, so the failure recording below runs only when
                                    // this attempt fails.
                                    return LaunchResult.Success
                                } catch (e2: ActivityNotFoundException) {
                                    android.util.Log.d("UnifiedEmulatorLauncher", "Main activity fallback also failed", e2)
                                }
                            }

                            // Reached when there is no launcher activity or when starting it also
                            // threw ActivityNotFoundException.
                            appDiagnostics.recordEvent(
                                category = "launch",
                                message = "Launch failed player=${player.uniqueId} package=$packageName reason=cannot_handle_file"
                            )
                            LaunchResult.Failure("Emulator cannot handle this file type")
                        }
                    }
                } else {
                    appDiagnostics.recordEvent(
                        category = "launch",
                        message = "Launch failed player=${player.uniqueId} package=$packageName reason=emulator_not_installed"
                    )
                    LaunchResult.Failure("Emulator ${player.displayName} is not installed")
                }
            }
        } catch (e: Exception) {
            // Other failures from the fallback branches, such as a SecurityException from
            // startActivity, also end up here.
            android.util.Log.e("UnifiedEmulatorLauncher", "Launch failed for player=${player.uniqueId}", e)
            appDiagnostics.recordError(
                category = "launch",
                message = "Launch exception player=${player.uniqueId} package=${player.packageName} targetDisplayId=$targetDisplayId",
                throwable = e
            )
            LaunchResult.Failure("Launch failed: ${e.message}")
        }
    }
    
    /**
     * The order of steps matters. The action and target come first, then data and type, extras,
     * categories, the grant flag with ClipData, and finally the config's own flags, which are
     * added on top of the earlier ones.
     */
    private fun buildIntent(config: ParsedLaunchConfig, romUri: Uri): Intent {
        val intent = Intent()
        
        // Action - explicit or derived from component
        config.action?.let { intent.action = it }
            ?: config.componentName?.let { intent.action = Intent.ACTION_MAIN }
        
        // Component or Package
        config.componentName?.let { intent.component = it }
            ?: config.packageName?.let { intent.setPackage(it) }
        
        // Data URI
        val dataUriTemplate = config.dataUri
        // On Android, setting data alone clears the type and setting a type alone clears the data,
        // so the branches below choose one call for each combination.
        val dataType = config.mimeType
        if (dataUriTemplate != null) {
            val dataUri = substituteUri(dataUriTemplate, romUri)
            // With template "{file.uri}" and type "application/x-nds", the data becomes the ROM
            // URI and the type is kept alongside it.
            if (dataType != null) {
                intent.setDataAndType(dataUri, dataType)
            } else {
                intent.data = dataUri
            }
        }
        // The type is set alone only when there is no data template, so it cannot wipe a data URI
        // that was just set.
        if (dataUriTemplate == null && dataType != null) {
            intent.type = dataType
        }
        
        // Extras - apply placeholder substitution
        config.extras.forEach { extra ->
            when (extra.type) {
                // A canonical path is requested only for melonDS PATH extras that use {file.path},
                // as decided by shouldUseCanonicalPathForExtra.
                ExtraType.STRING -> {
                    val value = substituteValue(
                        template = extra.value,
                        romUri = romUri,
                        preferCanonicalPath = shouldUseCanonicalPathForExtra(config, extra)
                    )
                    intent.putExtra(extra.key, value)
                }
                ExtraType.INT -> {
                    // A value that does not parse as a number becomes 0. For example, "42" gives
                    // 42 and "abc" gives 0.
                    val value = substituteValue(extra.value, romUri).toIntOrNull() ?: 0
                    intent.putExtra(extra.key, value)
                }
                ExtraType.BOOLEAN -> {
                    // The strict parse accepts only exactly "true" or "false", so "True" or "1"
                    // fall back to false.
                    val value = substituteValue(extra.value, romUri).toBooleanStrictOrNull() ?: false
                    intent.putExtra(extra.key, value)
                }
                ExtraType.STRING_ARRAY -> {
                    // The raw template is split on commas before substitution, and pieces are not
                    // trimmed. "{file.uri},x" gives [romUri, "x"], while "a, b" gives "a" and "
                    // b".
                    val values = extra.value.split(",")
                        .map { substituteValue(it, romUri) }
                        .toTypedArray()
                    intent.putExtra(extra.key, values)
                }
            }
        }
        
        // Categories
        config.categories.forEach { intent.addCategory(it) }
        intent.addFrontendLaunchFlags()
        // Grant temporary read permission for content URIs (SAF compatibility)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // For content URIs the ROM is also attached as ClipData. This lets the read grant cover it
        // even when the data template does not contain the ROM URI.
        if (romUri.scheme == "content") {
            intent.clipData = ClipData.newRawUri("ROM", romUri)
        }
        
        // Custom flags
        if (config.intentFlags != 0) {
            intent.addFlags(config.intentFlags)
        }
        
        return intent
    }
    
    /**
     * The substituted text is parsed without any encoding, so a file path placed in the template
     * ends up in the data URI as it stands.
     */
    private fun substituteUri(template: String, romUri: Uri, preferCanonicalPath: Boolean = false): Uri {
        val substituted = substituteValue(template, romUri, preferCanonicalPath)
        return Uri.parse(substituted)
    }
    
    /**
     * Placeholders are replaced in a fixed order: {file.uri}, then {file.path}, then {tags.name}.
     * Text that none of the patterns match is left unchanged.
     */
    private fun substituteValue(template: String, romUri: Uri, preferCanonicalPath: Boolean = false): String {
        var value = template
        
        // {file.uri} substitution
        if (value.contains("{file.uri}")) {
            value = value.replace("{file.uri}", romUri.toString())
        }
        
        // {file.path} substitution
        if (value.contains("{file.path}")) {
            // If no file path can be derived, the URI string is used in its place, so the
            // placeholder is never left in the output.
            val filePath = UriUtils.getPathFromUri(context, romUri, preferCanonicalPath) ?: romUri.toString()
            value = value.replace("{file.path}", filePath)
        }
        
        // Tag substitution - {tags.tagname} syntax reads file content
        if (TAGS_PATTERN.containsMatchIn(value)) {
            // The ROM content is read again for each tag match. A tag whose value cannot be read
            // is replaced by an empty string.
            value = TAGS_PATTERN.replace(value) { matchResult ->
                val tagName = matchResult.groupValues[1]
                readFileContentAsTag(romUri, tagName) ?: ""
            }
        }
        
        return value
    }

    /**
     * All three conditions must hold. For example, key "path", value "{file.path}" and a component
     * in me.magnum.melonds gives true. A config that names only a package, with no component,
     * never gets true.
     */
    private fun shouldUseCanonicalPathForExtra(config: ParsedLaunchConfig, extra: TypedExtra): Boolean {
        if (!extra.value.contains("{file.path}")) return false
        if (!extra.key.equals("PATH", ignoreCase = true)) return false
        return config.componentName?.packageName in MELONDS_PACKAGES
    }
    
    /**
     * Read file content and extract an ID from it.
     * This is the core functionality for {tags.xxx} syntax support.
     * Supports:
     * - Daijishou format files ([localgameid], [steamappid], etc.)
     * - PS Vita ZIP files (extracts gameId using PsVitaZipUtils)
     * - Plain text files containing game IDs
     */
    private fun readFileContentAsTag(uri: Uri, tagName: String): String? {
        // Special handling for PS Vita ZIP files
        if (tagName == TAG_VITA_GAME_ID) {
            // The extension is checked on the display name. A vita_game_id tag on a file that is
            // not a zip falls through to the plain text read below.
            val fileName = getFileName(uri)
            if (fileName?.lowercase()?.endsWith(ZIP_EXTENSION) == true) {
                return PsVitaZipUtils.extractGameIdFromZip(context, uri)
            }
        }
        
        // A null stream makes the whole function return null. Otherwise the entire file is read
        // into memory as text and trimmed.
        return try {
            // Read the file content as text
            val content = context.contentResolver.openInputStream(uri)?.use { inputStream ->
                inputStream.bufferedReader().readText().trim()
            } ?: return null
            
            if (content.isBlank()) {
                android.util.Log.w("UnifiedEmulatorLauncher", "Tag file is empty: $uri")
                return null
            }
            
            // Extract the ID from content
            extractTagId(content)
        } catch (e: Exception) {
            android.util.Log.e("UnifiedEmulatorLauncher", "Failed to read tag content from: $uri", e)
            null
        }
    }
    
    /**
     * Get the file name from a content URI.
     */
    private fun getFileName(uri: Uri): String? {
        return try {
            // A null cursor, an empty cursor or a missing column all yield null, and the elvis
            // then falls back to the URI's last path segment.
            context.contentResolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0) cursor.getString(nameIndex) else null
                } else null
            } ?: uri.lastPathSegment
        } catch (e: Exception) {
            uri.lastPathSegment
        }
    }
    
    /**
     * Extract an ID from readable file content.
     * Supports multiple formats:
     * 1. Daijishou format: [localgameid] xxx, [steamappid] xxx, etc.
     * 2. Local ID pattern: local_xxx
     * 3. First line as-is (for simple ID files)
     */
    private fun extractTagId(content: String): String? {
        // Try Daijishou format first: [tag_name] value
        DAIJISHOU_TAG_PATTERN.find(content)?.let { result ->
            // Format: [tagname] value
            // Get text after the bracket
            val afterTag = content.substring(result.range.last + 1).trim()
            // Get the first word (the ID)
            val id = afterTag.split("\\s+".toRegex()).firstOrNull()?.trim()
            // The text after the first matched bracket tag is split on whitespace. "[steamappid]
            // 12345 extra" gives "12345". A tag with nothing after it gives a blank id, and the
            // next format is tried.
            if (!id.isNullOrBlank()) {
                android.util.Log.d("UnifiedEmulatorLauncher", "Extracted ID from Daijishou format: $id")
                return id
            }
        }
        
        // Try local ID pattern: local_xxx
        LOCAL_ID_PATTERN.find(content)?.let { result ->
            android.util.Log.d("UnifiedEmulatorLauncher", "Extracted local ID: ${result.value}")
            // The match can sit anywhere in the content. For example, "id: local_ab-12" yields
            // "local_ab-12".
            return result.value
        }
        
        // Use the first line directly unless it is blank or starts with '#' or '['
        val firstLine = content.lines().firstOrNull()?.trim()
        if (!firstLine.isNullOrBlank() && !firstLine.startsWith("#") && !firstLine.startsWith("[")) {
            android.util.Log.d("UnifiedEmulatorLauncher", "Using raw content as ID: $firstLine")
            return firstLine
        }
        
        // Only the first 100 characters of the content are logged.
        android.util.Log.w("UnifiedEmulatorLauncher", "Could not extract ID from content: ${content.take(100)}")
        return null
    }
    
    /**
     * Create a fallback Intent that launches the app's main activity with the ROM data.
     * This is used when direct activity resolution fails.
     */
    private fun createMainActivityFallbackIntent(romUri: Uri, packageName: String): Intent? {
        // Get the launch intent for the package (the app's main activity)
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            ?: return null // No launchable activity
        
        // Add the ROM data to the intent so Activity can process it
        launchIntent.data = romUri
        // Both extras carry the URI string, not a file path.
        launchIntent.putExtra("ROM", romUri.toString())
        launchIntent.putExtra("PATH", romUri.toString())
        launchIntent.putExtra(Intent.EXTRA_STREAM, romUri) // Also include as EXTRA_STREAM for compatibility
        launchIntent.addFrontendLaunchFlags()
        launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The ClipData is attached for content URIs so the read grant covers the ROM, as in
        // buildIntent.
        if (romUri.scheme == "content") {
            launchIntent.clipData = ClipData.newRawUri("ROM", romUri)
        }
        
        return launchIntent
    }
    
    private fun createFallbackIntent(romUri: Uri, packageName: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            setPackage(packageName)
            // setDataAndType keeps both the data and the generic octet-stream type, which setting
            // them separately would not.
            setDataAndType(romUri, "application/octet-stream")
            addFrontendLaunchFlags()
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
    
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // The return value is ignored, since only whether NameNotFoundException is thrown
            // matters here.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun describeForLog(intent: Intent): String {
        // When the intent has no extras, an empty map is printed, and each extra value appears
        // through its toString.
        val extrasMap = intent.extras?.let { bundle ->
            bundle.keySet().associateWith { key -> bundle.get(key) }
        } ?: emptyMap<String, Any?>()
        val categoriesString = intent.categories?.joinToString(",") ?: ""
        return buildString {
            append("action=")
            append(intent.action)
            append(", component=")
            append(intent.component)
            append(", data=")
            append(intent.data)
            append(", type=")
            append(intent.type)
            append(", flags=")
            append(intent.flags)
            append(", categories=[")
            append(categoriesString)
            append("]")
            append(", extras=")
            append(extrasMap)
        }
    }

    companion object {
        private const val TAG = "UnifiedEmulatorLauncher"
        /**
         * Compared against the component's package in shouldUseCanonicalPathForExtra.
         */
        private val MELONDS_PACKAGES = setOf("me.magnum.melonds", "me.magnum.melonds.nightly")
        private const val ZIP_EXTENSION = ".zip"
        private const val TAG_VITA_GAME_ID = "vita_game_id"
        /**
         * The tag name is group 1 and is limited to word characters, so "{tags.vita_game_id}"
         * yields "vita_game_id".
         */
        private val TAGS_PATTERN = Regex("""\{tags\.(\w+)\}""")
        private val DAIJISHOU_TAG_PATTERN = Regex(
            """\[(localgameid|steamappid|steamAppId|localGameId|gog|epicgame|epic|customgame|pcgame|vita_game_id)\]""",
            RegexOption.IGNORE_CASE
        )
        /**
         * Matches "local_" followed by letters, digits or hyphens. It is used only when no bracket
         * tag produced an id.
         */
        private val LOCAL_ID_PATTERN = Regex("""local_[a-zA-Z0-9\-]+""")
    }
}
