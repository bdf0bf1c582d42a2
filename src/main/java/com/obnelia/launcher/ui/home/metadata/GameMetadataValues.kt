package com.obnelia.launcher.ui.home.metadata

/**
 * The metadata values of one game. Each field is read through [get], trimmed, and blank values
 * count as absent so callers can render only fields that actually have content.
 */
data class GameMetadataValues(
  val description: String? = null,
  val genre: String? = null,
  val releaseDate: String? = null,
  val developer: String? = null,
  val publisher: String? = null,
) {
  /**
   * Returns the raw stored value, untrimmed and possibly blank. For example, "  " stays non-null
   * here, while label returns null for it and turns " RPG " into "RPG".
   */
  fun get(field: GameMetadataField): String? =
    when (field) {
      GameMetadataField.Description -> description
      GameMetadataField.Genre -> genre
      GameMetadataField.ReleaseDate -> releaseDate
      GameMetadataField.Developer -> developer
      GameMetadataField.Publisher -> publisher
    }

  /**
   * Trimmed value of [field]; blank/absent values render as `null`, so callers can treat them as
   * "show nothing".
   */
  fun label(field: GameMetadataField): String? =
    get(field)?.trim()?.takeIf { it.isNotEmpty() }

  /** Whether any of [fields] carries content for this game. */
  fun hasAny(fields: Set<GameMetadataField>): Boolean = fields.any { label(it) != null }
}
