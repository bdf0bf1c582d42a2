/*
 * Matches a ROM to indexed media. buildNamesToTry gives candidate names in priority order, and
 * matchSingle or matchList tries every name against the exact keys before any normalized key.
 */
package com.obnelia.launcher.data.externalmedia

import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.scraping.util.MediaNameNormalizer

object ExternalMediaMatcher {
    /**
     * Null titles are dropped and duplicates removed, keeping the first position; a file
     * "Doom.zip" with displayName "Doom" yields "Doom" plus any titles.
     */
    fun buildNamesToTry(rom: RomEntry): List<String> {
        val baseFileName = rom.fileName.substringBeforeLast(".")
        return listOfNotNull(
            baseFileName,
            rom.scrapedTitle,
            rom.customName,
            rom.displayName.takeIf { it != baseFileName },
        ).distinct()
    }

    /**
     * An exact hit on a later name beats a normalized hit on the first name; null means no key
     * matched.
     */
    fun matchSingle(index: ExternalNameIndex<String>, namesToTry: List<String>): String? {
        namesToTry.forEach { name ->
            index.exact[MediaNameNormalizer.sanitizeForLookup(name)]?.let { return it }
        }

        namesToTry.forEach { name ->
            index.normalized[MediaNameNormalizer.normalizeForLookup(name)]?.let { return it }
        }

        return null
    }

    fun matchList(index: ExternalNameIndex<List<String>>, namesToTry: List<String>): List<String> {
        namesToTry.forEach { name ->
            index.exact[MediaNameNormalizer.sanitizeForLookup(name)]?.let { return it }
        }

        namesToTry.forEach { name ->
            index.normalized[MediaNameNormalizer.normalizeForLookup(name)]?.let { return it }
        }

        return emptyList()
    }
}
