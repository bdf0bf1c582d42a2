package com.obnelia.launcher.data.retroachievements

import java.text.Normalizer
import java.util.Locale

/**
 * Normalizes titles for matching: NFKC, lowercase, then a series of regex replacements
 * followed by a final trim.
 */
object RetroTitleNormalizer {

    private val articlePrefix: Regex = Regex("^(the|a|an)\\s+")
    private val parenBrackets: Regex = Regex("")
    private val nonAlphanumeric: Regex = Regex("")
    private val whitespace: Regex = Regex("")

    fun normalize(raw: String): String {
        if (raw.isBlank()) return ""
        val nfkc = Normalizer.normalize(raw, Normalizer.Form.NFKC).lowercase(Locale.ROOT)
        val withoutParens = parenBrackets.replace(nfkc, " ")
        val withoutLeadingArticle = articlePrefix.replace(withoutParens, "")
        val alphanumericOnly = nonAlphanumeric.replace(withoutLeadingArticle, " ")
        return whitespace.replace(alphanumericOnly, " ").trim()
    }
}
