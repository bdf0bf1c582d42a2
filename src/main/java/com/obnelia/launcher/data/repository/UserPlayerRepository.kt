/*
 * Stores user-defined emulator players through the injected DAO and converts them into daijishou
 * Player objects; the DAO is the only state. The companion holds pure string helpers that build,
 * inspect and parse am start argument text, which is one option per line separated by "\n", plus
 * helpers for file extension regexes and RetroArch core names. A chosen LaunchMethod or a
 * RetroArch core is turned into arguments, addUserPlayer saves them, detectMethod maps saved text
 * back to a LaunchMethod, and toPlayer swaps in generic arguments when the saved text is blank.
 */
package com.obnelia.launcher.data.repository

import com.obnelia.launcher.R
import com.obnelia.launcher.data.dao.UserPlayerDao
import com.obnelia.launcher.data.entities.UserPlayer
import com.obnelia.launcher.data.models.daijishou.Player
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserPlayerRepository @Inject constructor(
    private val userPlayerDao: UserPlayerDao,
) {
    companion object {
        /**
         * Activity class named after the package in the explicit "-n package/activity" component
         * of RetroArch arguments.
         */
        private const val RETROARCH_ACTIVITY = "com.retroarch.browser.retroactivity.RetroActivityFuture"

        /**
         * Build generic amStartArguments for custom emulator packages.
         */
        internal fun buildGenericAmStartArguments(emulatorPackage: String): String = buildString {
            append("-a android.intent.action.VIEW").append("\n")
            append("-d {file.uri}").append("\n")
            append("-t application/octet-stream").append("\n")
            append("--grant-read-uri-permission").append("\n")
            append("-p ").append(emulatorPackage)
        }

        /**
         * Splits on commas, trims, lowercases and drops a leading dot from each entry, discards
         * empty entries, and quotes each one with Regex.escape. For example, " .ZIP, 7z ,," keeps
         * "zip" and "7z" and gives one anchored pattern with those two quoted alternatives, where
         * group 1 captures the name before the dot.
         */
        fun buildExtensionRegex(extensions: String): String {
            val escapedExtensions = extensions
                .split(",")
                .map { it.trim().lowercase().removePrefix(".") }
                .filter { it.isNotEmpty() }
                .map { Regex.escape(it) }
            // When no extension survives the cleanup, for example for "" or ",", an empty string
            // is returned rather than a pattern that would match nothing.
            if (escapedExtensions.isEmpty()) return ""
            return "^(.*)\\.(?:" + escapedExtensions.joinToString("|") + ")$"
        }

        enum class LaunchMethod(val labelResId: Int) {
            DEFAULT(R.string.dialog_add_platform_launch_method_default),
            VIEW_URI(R.string.dialog_add_platform_launch_method_view_uri),
            VIEW_PATH(R.string.dialog_add_platform_launch_method_view_path),
            URI_EXTRA(R.string.dialog_add_platform_launch_method_uri_extra),
            PATH_EXTRA(R.string.dialog_add_platform_launch_method_path_extra),
            CUSTOM(R.string.dialog_add_platform_launch_method_custom);
        }

        /**
         * DEFAULT and CUSTOM both yield "". For DEFAULT, toPlayer later substitutes the generic
         * arguments, and detectMethod maps those back to DEFAULT because they contain both "-d
         * {file.uri}" and "-t ".
         */
        fun buildArgsForMethod(method: LaunchMethod, emulatorPackage: String): String = when (method) {
            LaunchMethod.DEFAULT -> ""
            LaunchMethod.VIEW_URI -> buildString {
                append("-a android.intent.action.VIEW").append("\n")
                append("-d {file.uri}").append("\n")
                append("-p ").append(emulatorPackage)
            }
            LaunchMethod.VIEW_PATH -> buildString {
                append("-a android.intent.action.VIEW").append("\n")
                append("-d {file.path}").append("\n")
                append("-p ").append(emulatorPackage)
            }
            LaunchMethod.URI_EXTRA -> buildString {
                append("-a android.intent.action.VIEW").append("\n")
                append("-p ").append(emulatorPackage).append("\n")
                append("-e ROM {file.uri}")
            }
            LaunchMethod.PATH_EXTRA -> buildString {
                append("-a android.intent.action.VIEW").append("\n")
                append("-p ").append(emulatorPackage).append("\n")
                append("-e ROM {file.path}")
            }
            LaunchMethod.CUSTOM -> ""
        }

        /**
         * Case-insensitive substring test, so any package name containing "retroarch" counts.
         */
        fun isRetroArchPackage(emulatorPackage: String): Boolean =
            emulatorPackage.contains("retroarch", ignoreCase = true)

        /**
         * A null package gives false, and so does a non-RetroArch package; the result is true only
         * for a RetroArch package with a null or blank core.
         */
        fun isRetroArchCoreMissing(emulatorPackage: String?, coreName: String?): Boolean =
            emulatorPackage != null && isRetroArchPackage(emulatorPackage) && coreName.isNullOrBlank()

        /**
         * Build RetroArch amStartArguments with LIBRETRO extra and CONFIGFILE.
         * Uses the CONFIGFILE path: /storage/emulated/0/Android/data/{pkg}/files/retroarch.cfg
         */
        fun buildRetroArchAmStartArguments(emulatorPackage: String, coreName: String): String = buildString {
            // Unlike the other builders, this targets the activity explicitly and passes the ROM
            // as a path extra, so detectMethod reports PATH_EXTRA for it.
            append("-n ").append(emulatorPackage).append("/").append(RETROARCH_ACTIVITY).append("\n")
            append("-e ROM {file.path}").append("\n")
            append("-e LIBRETRO ").append(coreName).append("\n")
            append("-e CONFIGFILE /storage/emulated/0/Android/data/")
                .append(emulatorPackage).append("/files/retroarch.cfg")
        }

        /**
         * The two .so path patterns are tried in order, and their lazy group stops at the suffix,
         * so ".../cores/mgba_libretro_android.so" gives "mgba". If neither matches, a bare value
         * after "-e LIBRETRO" is accepted only when it has no "/", so "-e LIBRETRO mgba" gives
         * "mgba", while an unrecognised path gives null.
         */
        fun extractRetroArchCoreName(amStartArguments: String): String? {
            val coreRegex = listOf(
                Regex("""/cores/(.+?)_libretro_android\.so"""),
                Regex("""/cores/(.+?)_libretro\.so"""),
            )
            for (regex in coreRegex) {
                val match = regex.find(amStartArguments)
                if (match != null) {
                    val value = match.groupValues.getOrNull(1)
                    if (!value.isNullOrBlank()) return value
                }
            }

            val libretroExtraMatch = Regex("""-e\s+LIBRETRO\s+(\S+)""").find(amStartArguments)
            val extraValue = libretroExtraMatch?.groupValues?.getOrNull(1)
            if (!extraValue.isNullOrBlank() && !extraValue.contains("/")) return extraValue

            return null
        }

        /**
         * Keeps the last path segment for either separator, then strips ".so", "_libretro_android"
         * and "_libretro", each at most once and ignoring case. For example,
         * "/x/cores/Snes9x_libretro_android.so" becomes "Snes9x". Blank input, or a result still
         * holding whitespace, gives "".
         */
        fun normalizeCoreName(raw: String): String {
            var core = raw.trim()
            if (core.isEmpty()) return ""

            core = core.substringAfterLast('/').substringAfterLast('\\')
            core = removeSuffixIgnoreCase(core, ".so")
            core = removeSuffixIgnoreCase(core, "_libretro_android")
            core = removeSuffixIgnoreCase(core, "_libretro")

            return if (core.any { it.isWhitespace() }) "" else core
        }

        fun canonicalCoreName(raw: String, knownCores: Collection<String>): String {
            val normalized = normalizeCoreName(raw)
            if (normalized.isEmpty()) return ""
            // Returns the spelling used in knownCores when it equals the normalized name ignoring
            // case; otherwise the normalized name is returned unchanged.
            return knownCores.firstOrNull { it.equals(normalized, ignoreCase = true) } ?: normalized
        }

        fun knownCoreMatch(core: String?, knownCores: Collection<String>): String? {
            if (core.isNullOrBlank()) return null
            return knownCores.firstOrNull { it.equals(core, ignoreCase = true) }
        }

        /**
         * Blank or null cores are not reported as unknown; only a non-blank name with no
         * case-insensitive match in knownCores is.
         */
        fun isUnknownCore(core: String?, knownCores: Collection<String>): Boolean =
            !core.isNullOrBlank() && knownCoreMatch(core, knownCores) == null

        /**
         * Compares only the tail of value against suffix ignoring case; a value shorter than the
         * suffix is returned unchanged.
         */
        private fun removeSuffixIgnoreCase(value: String, suffix: String): String {
            if (value.length < suffix.length) return value
            return if (value.regionMatches(
                    thisOffset = value.length - suffix.length,
                    other = suffix,
                    otherOffset = 0,
                    length = suffix.length,
                    ignoreCase = true,
                )
            ) {
                value.substring(0, value.length - suffix.length)
            } else {
                value
            }
        }

        /**
         * For example, name "RetroArch" with arguments containing "-e LIBRETRO mgba" gives
         * "RetroArch (mgba)"; without a detectable core the bare name is returned.
         */
        fun displayLabel(name: String, amStartArguments: String): String {
            val coreName = extractRetroArchCoreName(amStartArguments)
            return if (coreName != null) "$name ($coreName)" else name
        }

        /**
         * Newlines are turned into spaces so the substring tests see one line. The order of
         * branches matters: the ROM extras are checked first, and "-d {file.path}" counts as
         * VIEW_PATH only without any "-e ". A URI data argument with "-t " is DEFAULT because that
         * is the shape of the generic arguments. Anything else falls through to CUSTOM.
         */
        fun detectMethod(amStartArguments: String): LaunchMethod {
            if (amStartArguments.isBlank()) return LaunchMethod.DEFAULT
            val content = amStartArguments.replace("\n", " ").trim()
            return when {
                content.contains("-e ROM {file.uri}") -> LaunchMethod.URI_EXTRA
                content.contains("-e ROM {file.path}") -> LaunchMethod.PATH_EXTRA
                content.contains("-d {file.path}") && !content.contains("-e ") -> LaunchMethod.VIEW_PATH
                content.contains("-d {file.uri}") && content.contains("-t ") -> LaunchMethod.DEFAULT
                content.contains("-d {file.uri}") -> LaunchMethod.VIEW_URI
                else -> LaunchMethod.CUSTOM
            }
        }
    }

    /**
     * Persist a new [UserPlayer] and return it.
     */
    suspend fun addUserPlayer(
        platformId: String,
        name: String,
        emulatorPackage: String,
        amStartArguments: String = "",
        acceptedFilenameRegex: String? = "",
    ): UserPlayer {
        // Throws IllegalArgumentException before anything is written.
        require(emulatorPackage.isNotBlank()) {
            "Emulator package name must not be blank"
        }
        // uniqueId: "custom." + emulatorPackage + "." + first 8 chars of a random UUID
        val uniqueId = "custom.${emulatorPackage}.${UUID.randomUUID().toString().take(8)}"
        // A null regex is stored as an empty string.
        val player = UserPlayer(
            platformId = platformId,
            uniqueId = uniqueId,
            name = name,
            emulatorPackage = emulatorPackage,
            amStartArguments = amStartArguments,
            acceptedFilenameRegex = acceptedFilenameRegex.orEmpty(),
        )
        // The returned object is the one built here, not a row read back from the DAO.
        userPlayerDao.insert(player)
        return player
    }

    suspend fun updateUserPlayer(userPlayer: UserPlayer) {
        userPlayerDao.update(userPlayer)
    }

    suspend fun deleteUserPlayer(userPlayer: UserPlayer) {
        userPlayerDao.delete(userPlayer)
    }

    suspend fun getPlayersForPlatform(platformId: String): List<UserPlayer> =
        userPlayerDao.getPlayersByPlatformId(platformId)

    suspend fun getPlayerByUniqueId(uniqueId: String): UserPlayer? =
        userPlayerDao.getPlayerByUniqueId(uniqueId)

    suspend fun getAllPlayers(): List<UserPlayer> =
        userPlayerDao.getAllUserPlayers()

    /**
     * Convert a [UserPlayer] entity to a daijishou [Player] domain object.
     */
    fun toPlayer(userPlayer: UserPlayer): Player {
        // The substitution happens only in the returned Player; the stored row keeps its null or
        // blank arguments.
        val effectiveArgs = if (userPlayer.amStartArguments.isNullOrBlank()) {
            buildGenericAmStartArguments(userPlayer.emulatorPackage)
        } else {
            userPlayer.amStartArguments
        }
        return Player(
            name = userPlayer.name,
            uniqueId = userPlayer.uniqueId,
            acceptedFilenameRegex = userPlayer.acceptedFilenameRegex,
            amStartArguments = effectiveArgs,
        )
    }
}
