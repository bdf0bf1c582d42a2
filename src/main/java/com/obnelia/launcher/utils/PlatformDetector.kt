/*
 * Finds which game platforms are present by looking for known platform folder names directly under
 * storage roots. Each found platform is paired with an installed compatible emulator and a count
 * of matching game files. Both public entry points turn their roots into (uri, display path) pairs
 * and pass them to one shared internal routine, which can also add an Android platform counted
 * from installed launcher apps. Results are keyed by template internal name, so folders for the
 * same platform under several roots merge into one entry. The final list is sorted by games, then
 * emulator, then name.
 */
package com.obnelia.launcher.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.PlatformAliases
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.scanning.HiddenFileFilter
import com.obnelia.launcher.ui.home.EmulatorApp
import java.util.Locale

object PlatformDetector {
    
    private const val TAG = "PlatformDetector"
    
    /**
     * One entry per platform template. For folder platforms, romFolderPaths and romFolderLocations
     * grow in step, one element per matched folder. The Android entry has the single path
     * "Installed Apps" and no locations, so the two lists do not line up for it.
     */
    data class DetectedPlatform(
        val template: PlatformEmulatorCompatibility.PlatformTemplate,
        val romFolderPaths: List<String>,           // Multiple folder paths
        val romFolderLocations: List<RomFolderLocation>, // Multiple locations for scanning
        val hasEmulator: Boolean,
        val emulatorApp: EmulatorApp?,              // First compatible emulator
        val gameCount: Int = 0,
        val isAndroidPlatform: Boolean = false        // True for Android installed apps platform
    ) {
        // First path, or empty if there is none
        val romFolderPath: String get() = romFolderPaths.firstOrNull() ?: ""
        /**
         * Gives the granted parent tree of the first location, not the platform subfolder itself.
         * The subfolder is reached through subfolderDocId. For the Android entry this is
         * Uri.EMPTY.
         */
        val romFolderUri: Uri get() = romFolderLocations.firstOrNull()?.parentTreeUri ?: Uri.EMPTY
    }
    
    /**
     * Identifies the actual folder location for ROM scanning
     */
    data class RomFolderLocation(
        val parentTreeUri: Uri,                    // The granted parent tree URI
        val subfolderDocId: String,                 // Document ID for accessing platform subfolder
        val displayPath: String                     // Human readable path of the platform folder
    )
    
    /**
     * Detect platforms by scanning ROM folders on all volumes,
     * or only the given custom parent folder if one is provided.
     */
    fun detectAvailablePlatforms(
        context: Context,
        installedEmulators: List<EmulatorApp>,
        emulatorRepository: EmulatorRepository? = null,
        customParentUri: Uri? = null,  // Optional custom parent folder to scan instead
        platformJsonRepository: PlatformJsonRepository? = null,  // JSON-based platform detection
        excludedPatternsProvider: ((String) -> List<String>)? = null // Provider for platform exclusions
    ): List<DetectedPlatform> {
        
        // If a custom URI is provided, scan only that
        val roots = if (customParentUri != null) {
            // A custom parent is used alone: detector results are not consulted, and no permission
            // check is made here.
            Log.d(TAG, "Using custom parent folder: $customParentUri")
            listOf(customParentUri to RomFolderDetector.getDisplayPath(customParentUri))
        } else {
            // Otherwise scan all already granted ROM folders on all volumes
            Log.d(TAG, "Checking ROM folders on all volumes...")
            // Only AlreadyGranted results become roots; any other result kind is dropped, so those
            // folders are not scanned.
            val detectionResults = RomFolderDetector.detectAllRomFolders(context)
            detectionResults
                .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
                .map { it.uri to it.displayPath }
        }
        
        /**
         * An empty root list still continues into the internal routine, so the Android platform
         * can be detected with no folders at all.
         */
        if (roots.isEmpty()) {
            Log.d(TAG, "No valid ROM folder permissions found yet.")
        }
        
        // Delegate to the common detection logic
        return detectAvailablePlatformsInternal(
            context = context,
            installedEmulators = installedEmulators,
            rootsToScan = roots,
            emulatorRepository = emulatorRepository,
            platformJsonRepository = platformJsonRepository,
            excludedPatternsProvider = excludedPatternsProvider,
            includeAndroid = true
        )
    }



    /**
     * Detect platforms for specific root URIs
     */
    fun detectAvailablePlatformsForRoots(
        context: Context,
        installedEmulators: List<EmulatorApp>,
        roots: List<Uri>,
        emulatorRepository: EmulatorRepository? = null,
        platformJsonRepository: PlatformJsonRepository? = null,
        excludedPatternsProvider: ((String) -> List<String>)? = null,
        includeAndroid: Boolean = true
    ): List<DetectedPlatform> {
        // The display path is computed once per root and later prefixed to each platform folder
        // name found under it.
        val rootsToScan = roots.map { it to RomFolderDetector.getDisplayPath(it) }
        return detectAvailablePlatformsInternal(
            context = context,
            installedEmulators = installedEmulators,
            rootsToScan = rootsToScan,
            emulatorRepository = emulatorRepository,
            platformJsonRepository = platformJsonRepository,
            excludedPatternsProvider = excludedPatternsProvider,
            includeAndroid = includeAndroid
        )
    }

    /**
     * Builds the result in a map keyed by template internal name. The Android entry is added
     * first, then every root is scanned in order, and folders matching an already seen template
     * are merged rather than added. The map values are sorted at the end.
     */
    private fun detectAvailablePlatformsInternal(
        context: Context,
        installedEmulators: List<EmulatorApp>,
        rootsToScan: List<Pair<Uri, String>>,
        emulatorRepository: EmulatorRepository? = null,
        platformJsonRepository: PlatformJsonRepository? = null,
        excludedPatternsProvider: ((String) -> List<String>)? = null,
        includeAndroid: Boolean = true
    ): List<DetectedPlatform> {
        val detectedPlatforms = mutableMapOf<String, DetectedPlatform>() // internalName -> DetectedPlatform

        // 0. Detect Android platform (only if requested)
        if (includeAndroid) {
            // The Android entry is added only when at least one game is counted and a template
            // with internalName "android" exists; otherwise nothing is recorded for it.
            val androidGameCount = countInstalledAndroidGames(context, emulatorRepository)
            if (androidGameCount > 0) {
                val allTemplates = PlatformEmulatorCompatibility.getAllPlatformTemplates(platformJsonRepository)
                val androidTemplate = allTemplates.find { it.internalName == "android" }

                if (androidTemplate != null) {
                    detectedPlatforms["android"] = DetectedPlatform(
                        template = androidTemplate,
                        romFolderPaths = listOf("Installed Apps"),
                        romFolderLocations = emptyList(), // No folder for Android
                        hasEmulator = true, // Android apps are always "playable"
                        emulatorApp = null,
                        gameCount = androidGameCount,
                        isAndroidPlatform = true
                    )
                    Log.d(TAG, "\u2705 Detected: Android Games - Native - Games: $androidGameCount")
                }
            }
        }

        // Roots are handled independently; a root that cannot be read yields no folders and is
        // skipped without affecting the others.
        rootsToScan.forEach { (parentUri, parentPath) ->
            Log.d(TAG, "Scanning root: $parentUri")
            
            val platformFolders = scanPlatformFoldersInRoot(context, parentUri, platformJsonRepository)
            
            if (platformFolders.isEmpty()) {
                Log.d(TAG, "No platform folders found in $parentUri")
                return@forEach
            }
            
            Log.d(TAG, "Found ${platformFolders.size} platform folders in $parentUri")
            
            // Match each folder to known platforms
            val allTemplates = PlatformEmulatorCompatibility.getAllPlatformTemplates(platformJsonRepository)
            
            // Keys are the lowercased folder names from the scan. For example, a folder "SNES"
            // arrives as "snes". Without a repository, it matches a template whose internal name
            // or any alias equals "snes" ignoring case. Folders matching no template are ignored.
            platformFolders.forEach { (rawFolderName, docFile) ->
                // Map folder name to platform ID using JSON if available
                val mappedFolderName = platformJsonRepository?.mapFolderNameToPlatform(rawFolderName) ?: rawFolderName
                
                // Match to platform template
                val template = allTemplates.find { tmpl ->
                    tmpl.internalName.equals(mappedFolderName, ignoreCase = true) ||
                    tmpl.aliases.any { it.equals(mappedFolderName, ignoreCase = true) }
                }
                
                // Compatibility is checked by package name and only among emulators flagged
                // installed.
                if (template != null) {
                    // Find ALL compatible emulators
                    val compatibleEmulators = installedEmulators.filter { emulator ->
                        emulator.installed && 
                        template.compatibleEmulatorPackages.contains(emulator.packageName)
                    }
                    
                    // The chosen emulator is the first compatible one in the caller's list order,
                    // so that order decides the default.
                    val hasEmulator = compatibleEmulators.isNotEmpty()
                    val bestEmulator = compatibleEmulators.firstOrNull()
                    
                    // Count games using unified counting function
                    val gameCount = try {
                        val extensions = template.supportedExtensions
                        // Exclusion patterns are looked up per template internal name; with no
                        // provider, nothing is excluded.
                        val effectivePatterns = excludedPatternsProvider?.invoke(template.internalName) ?: emptyList()
                        
                        // With the folder at depth 0 and maxDepth 3, files up to three subfolder
                        // levels below the platform folder are counted.
                        countGamesForDetection(
                            folder = docFile,
                            extensions = extensions,
                            maxDepth = 3,
                            excludedPatterns = effectivePatterns
                        )
                    } catch (e: Exception) {
                        // A counting failure records 0 games, but the platform is still detected
                        // with this folder.
                        Log.e(TAG, "Error counting games for $rawFolderName", e)
                        0
                    }
                    
                    // Build display path
                    val displayPath = "$parentPath/$rawFolderName"
                    
                    // Get document ID - try URI extraction first
                    val docId = extractDocumentId(docFile)
                    
                    // Without a document ID no location can be built, so this folder is dropped
                    // entirely, including its games. If it is the platform's only folder, the
                    // platform is not detected.
                    if (docId == null) {
                        Log.w(TAG, "\u26a0\ufe0f Could not extract document ID for $rawFolderName, skipping")
                        return@forEach
                    }
                    
                    val location = RomFolderLocation(
                        parentTreeUri = parentUri,
                        subfolderDocId = docId,
                        displayPath = displayPath
                    )
                    
                    // Merging appends the path and location, sums game counts, ORs hasEmulator and
                    // keeps the first emulator found. For example, 12 games under one root and 5
                    // under another give one entry with 17 games and two locations.
                    val existingPlatform = detectedPlatforms[template.internalName]
                    if (existingPlatform != null) {
                        // MERGE: Add this location and update counts
                        detectedPlatforms[template.internalName] = existingPlatform.copy(
                            romFolderPaths = existingPlatform.romFolderPaths + displayPath,
                            romFolderLocations = existingPlatform.romFolderLocations + location,
                            gameCount = existingPlatform.gameCount + gameCount,
                            hasEmulator = existingPlatform.hasEmulator || hasEmulator,
                            emulatorApp = existingPlatform.emulatorApp ?: bestEmulator
                        )
                        Log.d(TAG, "\u2795 Merged: ${template.displayName} - Added Games: $gameCount (Total: ${existingPlatform.gameCount + gameCount})")
                    } else {
                        // Add fresh detection
                        detectedPlatforms[template.internalName] = DetectedPlatform(
                            template = template,
                            romFolderPaths = listOf(displayPath),
                            romFolderLocations = listOf(location),
                            hasEmulator = hasEmulator,
                            emulatorApp = bestEmulator,
                            gameCount = gameCount,
                            isAndroidPlatform = false
                        )
                        Log.d(TAG, "\u2705 Detected: ${template.displayName} - Games: $gameCount")
                    }
                }
            }
        }
        
        // Platforms with games first, then with emulators, then by name
        return sortDetectedPlatforms(detectedPlatforms.values.toList())
    }
    
    /**
     * Scan a root folder and return map of lowercased FolderName -> DocumentFile
     */
    private fun scanPlatformFoldersInRoot(
        context: Context, 
        rootUri: Uri,
        platformJsonRepository: PlatformJsonRepository? = null
    ): Map<String, DocumentFile> {
        // Any exception while reading the root yields an empty map, so the caller treats it as
        // having no platform folders.
        return try {
            val rootDoc = DocumentFile.fromTreeUri(context, rootUri) ?: return emptyMap()
            
            val allPlatformFolders = PlatformEmulatorCompatibility.getAllKnownPlatformNamesAndAliases(platformJsonRepository)
            
            val results = mutableMapOf<String, DocumentFile>()
            
            // Only direct children are examined; a platform folder nested deeper in the root is
            // not found.
            rootDoc.listFiles().forEach { file ->
                val fileName = file.name?.lowercase() ?: return@forEach
                if (!file.isDirectory) return@forEach
                
                // The lookup uses the normalized name, but the result keeps the lowercased raw
                // name. That raw name is what gets mapped to a platform and shown in the display
                // path.
                val normalizedFileName = PlatformAliases.normalize(fileName)
                if (allPlatformFolders.contains(normalizedFileName)) {
                    // Two folders whose names differ only in case produce the same key, so the one
                    // listed last replaces the other.
                    results[fileName] = file
                }
            }
            
            results
        } catch (e: Exception) {
            Log.e(TAG, "Error scanning root: $rootUri", e)
            emptyMap()
        }
    }
    
    private fun sortDetectedPlatforms(detected: List<DetectedPlatform>): List<DetectedPlatform> {
        // Descending on booleans puts true first. For example, a platform with 0 games and an
        // emulator sorts after one with 3 games and no emulator, and ties fall back to display
        // name.
        return detected.sortedWith(
            compareByDescending<DetectedPlatform> { it.gameCount > 0 }  // Platforms with ROMs first
                .thenByDescending { it.hasEmulator }  // Then platforms with emulators
                .thenBy { it.template.displayName }  // Then alphabetically
        )
    }
    
    /**
     * Count Android games from installed apps
     */
    private fun countInstalledAndroidGames(
        context: Context,
        emulatorRepository: EmulatorRepository? = null
    ): Int {
        // Counts apps that have a launcher activity, are not this app and look like games. Apps
        // that look like emulators and apps the repository hides are left out.
        val pm = context.packageManager
        var count = 0

        // Query for all installed apps with launcher activities
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        // If the query throws, the list is empty and the count is 0.
        val installedApps = runCatching {
            pm.queryIntentActivities(mainIntent, 0)
        }.getOrDefault(emptyList())

        // A package with several launcher activities is visited once per activity, so it can be
        // counted more than once.
        installedApps.forEach { resolveInfo ->
            val packageName = resolveInfo.activityInfo.packageName

            // Skip our own app
            if (packageName == context.packageName) return@forEach

            try {
                val appInfo = pm.getApplicationInfo(packageName, 0)
                // From Android S on, only the app category is checked. On older versions, either
                // the game flag or the category marks a game.
                val isGame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    appInfo.category == ApplicationInfo.CATEGORY_GAME
                } else {
                    (appInfo.flags and ApplicationInfo.FLAG_IS_GAME) != 0 ||
                        appInfo.category == ApplicationInfo.CATEGORY_GAME
                }
                // Any one of the three signals is enough, unless the emulator check below rules
                // the package out first.
                val isExplicitGame = isMarkedGameByIntent(pm, packageName)
                val isLikelyGame = isLikelyNetflixGame(packageName)
                // Emulator-looking names are excluded even when the package is marked as a game.
                val shouldCountAsGame = !isLikelyEmulatorPackage(packageName) &&
                    (isGame || isExplicitGame || isLikelyGame)

                // Check if this package is manually hidden from Games
                val isManuallyHidden = emulatorRepository?.shouldExcludeFromGames(packageName) ?: false
                
                // Failures such as a package removed during the loop land in the catch below and
                // leave the count unchanged.
                if (shouldCountAsGame && !isManuallyHidden) {
                    count++
                }
            } catch (e: Exception) {
                // Skip inaccessible packages
            }
        }

        Log.d(TAG, "Counted $count Android games")
        return count
    }
    
    /**
     * True when the package itself has a main activity in the game category, regardless of its app
     * category.
     */
    private fun isMarkedGameByIntent(pm: PackageManager, packageName: String): Boolean {
        val intentOr = Intent(Intent.ACTION_MAIN)
        intentOr.addCategory("android.intent.category.GAME")
        intentOr.setPackage(packageName)
        return pm.resolveActivity(intentOr, 0) != null
    }

    /**
     * Plain substring checks on the lowercased name. For example, "org.ppsspp.ppsspp" matches on
     * "ppsspp", and a name ending in "emu" matches even without "emulator".
     */
    private fun isLikelyEmulatorPackage(packageName: String): Boolean {
        val lowerPkg = packageName.lowercase()
        return lowerPkg.contains("emulator") ||
            lowerPkg.endsWith("emu") ||
            lowerPkg.contains("retroarch") ||
            lowerPkg.contains("ppsspp")
    }

    /**
     * Any package under the "com.netflix." prefix counts, except "com.netflix.mediaclient".
     */
    private fun isLikelyNetflixGame(packageName: String): Boolean {
        val lowerPkg = packageName.lowercase()
        return lowerPkg.startsWith("com.netflix.") && lowerPkg != "com.netflix.mediaclient"
    }
    
    /**
     * Extract document ID from DocumentFile URI
     */
    private fun extractDocumentId(documentFile: DocumentFile): String? {
        // Reads the ID from the URI string first and only falls back to DocumentsContract when no
        // document segment is present.
        return try {
            val uri = documentFile.uri
            val uriString = uri.toString()
            
            // Try to extract after /document/ segment
            val documentSegment = "/document/"
            // lastIndexOf takes the final document segment, which for a child of a tree URI
            // follows the tree segment.
            val documentIndex = uriString.lastIndexOf(documentSegment)
            
            if (documentIndex != -1) {
                // The segment is percent-decoded because document IDs are encoded in the URI. For
                // example, "primary%3AROMs%2Fsnes" becomes "primary:ROMs/snes".
                val afterDocument = uriString.substring(documentIndex + documentSegment.length)
                return Uri.decode(afterDocument)
            }
            
            // Fallback: Try getDocumentId directly (might throw for non-document URIs)
            DocumentsContract.getDocumentId(uri)
        } catch (e: Exception) {
            // Returning null makes the caller skip the folder rather than fail the detection.
            Log.e(TAG, "Failed to extract document ID from: ${documentFile.uri}", e)
            null
        }
    }
    
    /**
     * Counts game files by extension, recursing into subfolders up to maxDepth.
     */
    internal fun countGamesForDetection(
        folder: DocumentFile,
        extensions: List<String>,
        maxDepth: Int = 3,
        currentDepth: Int = 0,
        excludedPatterns: List<String> = emptyList()
    ): Int {
        // Depths 0 through maxDepth are listed; a call one level deeper returns 0 without listing.
        if (currentDepth > maxDepth) return 0
        
        var count = 0
        // The lowercased pattern list is rebuilt on every recursive call, since the raw patterns
        // are what get passed down.
        val lowerPatterns = excludedPatterns.map { it.lowercase(java.util.Locale.ROOT) }
        
        folder.listFiles().forEach { file ->
            if (file.isDirectory) {
                val dirName = file.name
                // A directory without a name is still descended into; named ones are passed
                // through the hidden-directory filter first.
                if (dirName == null || !HiddenFileFilter.shouldSkipDirectory(dirName)) {
                    count += countGamesForDetection(
                        file, extensions, maxDepth, currentDepth + 1, excludedPatterns
                    )
                }
            } else {
                // A file without a name becomes an empty string and still goes through the three
                // checks below.
                val fileName = file.name?.lowercase(java.util.Locale.ROOT) ?: ""
                
                // 1. Unified Hidden File Filter
                if (HiddenFileFilter.shouldSkipFile(fileName)) return@forEach
                
                // 2. Unified Exclusion Patterns
                if (lowerPatterns.any { fileName.contains(it) }) return@forEach
                
                // 3. Extension Matching
                if (extensions.any { ext -> fileName.endsWith(ext) }) {
                    // Exclusion uses substring matching and extension matching uses endsWith on
                    // the lowercased name. Extensions are not lowercased here, so an uppercase
                    // extension entry never matches.
                    count++
                }
            }
        }
        
        return count
    }
}
