package com.obnelia.launcher.data.scraping.util

/**
 * Decodes HTML entities in a string to their plain text equivalents. Used to clean HTML-encoded
 * text fields from scrape providers.
 *
 * Handles standard numeric entities (`&#NNN;` decimal, `&#xHH;` hex) and the common named
 * entities (`&quot;`, `&apos;`, `&lt;`, `&gt;`, `&nbsp;`, `&amp;`). `&amp;` is decoded last in
 * each pass. Input without entities is returned unchanged (fast path).
 */
object HtmlEntityDecoder {
    /**
     * Hex digits are accepted even without the x prefix. A decimal entity like "&#ff;" then fails
     * to parse and is left as-is.
     */
    private val NUMERIC_ENTITY = Regex("&#(x|X)?([0-9a-fA-F]+);")

    // Processed in order; &amp; is last.
    private val NAMED_ENTITIES = listOf(
        "&quot;" to "\"",
        "&apos;" to "'",
        "&lt;" to "<",
        "&gt;" to ">",
        "&nbsp;" to " ",
        "&amp;" to "&",
    )

    fun decode(input: String): String {
        if (input.isEmpty() || '&' !in input) return input

        // Numeric entities are decoded once, before named ones. So "&amp;#65;" ends as "&#65;",
        // not "A".
        var result = NUMERIC_ENTITY.replace(input) { match ->
            val hex = match.groupValues[1].isNotEmpty()
            val digits = match.groupValues[2]
            if (digits.isEmpty()) return@replace match.value
            val code = digits.toIntOrNull(if (hex) 16 else 10)
                ?: return@replace match.value
            // For example, "&#x41;" becomes "A". Codes above 0x10FFFF are left unchanged.
            if (code in 0..0x10FFFF) String(Character.toChars(code)) else match.value
        }

        // Two passes so nested escapes (e.g. &amp;quot;) fully decode.
        repeat(2) {
            // &amp; comes last in each pass. That way "&amp;lt;" becomes "&lt;" in the first pass
            // and "<" in the second.
            for ((entity, replacement) in NAMED_ENTITIES) {
                if (entity in result) {
                    result = result.replace(entity, replacement)
                }
            }
        }

        return result
    }
}
