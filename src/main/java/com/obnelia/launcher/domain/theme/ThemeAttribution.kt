package com.obnelia.launcher.domain.theme

/**
 * Attribution data carried by a theme. Built from [ParsedTheme]. [hasAny] is true when at least
 * one of the fields is set.
 */
data class ThemeAttribution(
    val authorWebsite: String?,
    val donationUrl: String?,
    val credits: List<ThemeCredit>,
    val license: String?,
    val derivedFrom: List<String>
) {
    /**
     * Blank strings count as unset, but a non-empty credits or derivedFrom list counts even when
     * its entries are blank.
     */
    val hasAny: Boolean
        get() = !authorWebsite.isNullOrBlank() ||
            !donationUrl.isNullOrBlank() ||
            credits.isNotEmpty() ||
            !license.isNullOrBlank() ||
            derivedFrom.isNotEmpty()

    companion object {
        fun from(theme: ParsedTheme) = ThemeAttribution(
            authorWebsite = theme.authorWebsite,
            donationUrl = theme.donationUrl,
            credits = theme.credits,
            license = theme.license,
            derivedFrom = theme.derivedFrom
        )
    }
}
