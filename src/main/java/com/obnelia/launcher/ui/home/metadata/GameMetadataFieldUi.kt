/*
 * Maps each GameMetadataField to its icon, label string resource and accent for the metadata
 * toggles and quick-options rows. Every mapping is a when expression with no else branch. A new
 * field therefore fails to compile until each of the three functions gives it a branch.
 */
package com.obnelia.launcher.ui.home.metadata

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Description
import androidx.compose.ui.graphics.vector.ImageVector
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionAccent

/** Material icon per metadata field, used by the quick-options metadata section. */
fun GameMetadataField.icon(): ImageVector =
  when (this) {
    GameMetadataField.Description -> Icons.Filled.Description
    GameMetadataField.Genre -> Icons.Filled.Category
    GameMetadataField.ReleaseDate -> Icons.Filled.CalendarToday
    GameMetadataField.Developer -> Icons.Filled.Code
    GameMetadataField.Publisher -> Icons.Filled.Business
  }

/**
 * Both the toggle list and the quick-options card use this label, so changing a string here
 * relabels both.
 */
@StringRes
fun GameMetadataField.labelRes(): Int =
  when (this) {
    GameMetadataField.Description -> R.string.game_metadata_field_description
    GameMetadataField.Genre -> R.string.game_metadata_field_genre
    GameMetadataField.ReleaseDate -> R.string.game_metadata_field_release_date
    GameMetadataField.Developer -> R.string.game_metadata_field_developer
    GameMetadataField.Publisher -> R.string.game_metadata_field_publisher
  }

/** Accent family per metadata field for the quick-options rows. */
fun GameMetadataField.accent(): QuickOptionAccent =
  when (this) {
    GameMetadataField.Description -> QuickOptionAccent.Primary
    // Genre and ReleaseDate share Secondary, and Developer and Publisher below share Tertiary,
    // which leaves Primary for Description alone.
    GameMetadataField.Genre, GameMetadataField.ReleaseDate -> QuickOptionAccent.Secondary
    GameMetadataField.Developer, GameMetadataField.Publisher -> QuickOptionAccent.Tertiary
  }
