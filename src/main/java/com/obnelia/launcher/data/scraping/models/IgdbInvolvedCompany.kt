/*
 * Pairs a nullable company with developer and publisher flags, each defaulting to false.
 */
package com.obnelia.launcher.data.scraping.models

data class IgdbInvolvedCompany(
    val company: IgdbCompany? = null,
    val developer: Boolean = false,
    val publisher: Boolean = false
)
