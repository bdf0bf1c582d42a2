/*
 * Shows a titled column of switch rows for choosing game metadata fields, one row for each entry
 * that gameMetadataFieldRows builds from selected and onChanged. Each row's label comes from
 * labelRes. Its checked state and change callback go straight to SettingsToggleRow, along with the
 * shared soundManager and enabled flag. When enabled is false, the whole column is dimmed and
 * every row is disabled too.
 */
package com.obnelia.launcher.ui.home.metadata

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

/** Divisor turning the integer alpha percent resource into a 0..1 alpha value. */
private const val GameMetadataPercentScale = 100f

/**
 * Vertical gap between the heading and each toggle row, applied through spacedBy on the column.
 */
private val GameMetadataFieldToggleSpacing = 12.dp

/** Toggles controlling which [GameMetadataField]s are selected. */
@Composable
fun GameMetadataFieldToggles(
  selected: Set<GameMetadataField>,
  onChanged: (Set<GameMetadataField>) -> Unit,
  soundManager: SoundManager,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
) {
  // An Int divided by the Float scale gives a Float, so a resource value of 40 becomes an alpha of
  // 0.4.
  val disabledAlpha =
    integerResource(R.integer.quick_option_row_disabled_alpha_percent) /
      GameMetadataPercentScale
  Column(
    modifier =
      modifier
        .fillMaxWidth()
        .alpha(if (enabled) 1f else disabledAlpha),
    verticalArrangement = Arrangement.spacedBy(GameMetadataFieldToggleSpacing),
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      text = stringResource(R.string.quick_options_game_details),
      style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.onSurface,
    )
    gameMetadataFieldRows(selected, onChanged).forEach { row ->
      SettingsToggleRow(
        label = stringResource(row.field.labelRes()),
        checked = row.checked,
        onCheckedChange = row.onCheckedChange,
        soundManager = soundManager,
        enabled = enabled,
      )
    }
  }
}
