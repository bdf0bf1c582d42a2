/*
 * Holds one genre, identified by id, with a name that defaults to null.
 */
package com.obnelia.launcher.data.scraping.models

data class IgdbGenre(
    val id: Long,
    val name: String? = null
)
