package com.obnelia.launcher.data.scraping.models

/** A company named by an involved_companies entry. */
data class IgdbCompany(
    val id: Long? = null,
    val name: String? = null
)
