/*
 * Builds a map from lowercased short names to decoded real names, pairing each short-name tag line
 * with the next real-name tag line. Each tag must fill a whole trimmed line, so
 * "<mamename>SF2</mamename>" followed by "<realname>Street Fighter II</realname>" yields "sf2" to
 * "Street Fighter II".
 */
package com.obnelia.launcher.data.roms

import com.obnelia.launcher.data.scraping.util.decodeHtmlEntities

object ArcadeNamesMapParser {
    fun parse(lines: Sequence<String>): Map<String, String> {
        val mappings = mutableMapOf<String, String>()
        var currentShortName: String? = null

        for (rawLine in lines) {
            val line = rawLine.trim()

            val shortName = extractTagValue(line, SHORT_NAME_OPEN_TAG, SHORT_NAME_CLOSE_TAG)
            if (shortName != null) {
                currentShortName = shortName.lowercase()
                continue
            }

            val realName = extractTagValue(line, REAL_NAME_OPEN_TAG, REAL_NAME_CLOSE_TAG)
            if (realName != null) {
                if (!currentShortName.isNullOrBlank()) {
                    mappings[currentShortName] = decodeXmlEntities(realName)
                }
                // Resetting after every real name ignores a second real name that has no new short
                // name; a repeated short name overwrites its earlier entry.
                currentShortName = null
            }
        }

        return mappings
    }

    private fun extractTagValue(line: String, openTag: String, closeTag: String): String? {
        if (!line.startsWith(openTag) || !line.endsWith(closeTag)) return null
        return line.removePrefix(openTag)
            .removeSuffix(closeTag)
            .trim()
            .takeIf { it.isNotEmpty() }
    }

    private fun decodeXmlEntities(value: String): String =
        decodeHtmlEntities(value)
}
