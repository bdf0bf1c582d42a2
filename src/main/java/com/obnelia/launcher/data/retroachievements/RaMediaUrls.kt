package com.obnelia.launcher.data.retroachievements

import com.obnelia.launcher.data.ServiceUrls
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/** Builds CDN paths for RetroAchievements badge/icon assets. */
object RaMediaUrls {
    private val BASE: String get() = ServiceUrls.resolve("ramedia", "https://media.retroachievements.org")
    private const val BADGE_SEGMENT = "/Badge/"
    private const val PNG_SUFFIX = ".png"
    private const val LOCKED_SUFFIX = "_lock"

    /** Full URL: [BASE]/Badge/[badgeName].png */
    fun earnedBadge(badgeName: String): String =
        BASE + BADGE_SEGMENT + encode(badgeName) + PNG_SUFFIX

    /** Full URL: [BASE]/Badge/[badgeName]_lock.png */
    fun lockedBadge(badgeName: String): String =
        BASE + BADGE_SEGMENT + encode(badgeName) + LOCKED_SUFFIX + PNG_SUFFIX

    /**
     * Resolve [iconPath] (absolute like `/Images/123.png` or bare `Images/...`)
     * into a full `https://media.retroachievements.org/...` URL.
     */
    fun gameIcon(iconPath: String?): String? {
        // Null or blank paths give null, not the bare host URL.
        if (iconPath.isNullOrBlank()) return null
        // A missing leading slash is added, so "Images/1.png" and "/Images/1.png" give the same
        // URL.
        val trimmed = if (iconPath.startsWith("/")) iconPath else "/$iconPath"
        return BASE + trimmed
    }

    /**
     * A literal '+' becomes %2B before the replace, so only spaces are rewritten: "a+b c" gives
     * "a%2Bb%20c".
     */
    private fun encode(raw: String): String =
        // The query-arg encoder uses '+' for spaces; the CDN paths use %20.
        URLEncoder.encode(raw, StandardCharsets.UTF_8.name()).replace("+", "%20")
}
