/*
 * Builds the data for the Metadata quick-options card from the same rows that
 * gameMetadataFieldRows gives the toggle list. Each row becomes a QuickOptionRowSpec with the
 * field's label, icon and accent, plus a Switch control bound to the row's checked state and
 * callback.
 */
package com.obnelia.launcher.ui.home.metadata

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionControl
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsSection

/**
 * Composable only so that stringResource can resolve the labels; it returns card data rather than
 * drawing anything.
 */
@Composable
internal fun gameMetadataQuickOptionsCard(
  selected: Set<GameMetadataField>,
  onChanged: (Set<GameMetadataField>) -> Unit,
  enabled: Boolean = true,
): QuickOptionsCard =
  QuickOptionsCard(
    section = QuickOptionsSection.Metadata,
    rows =
      gameMetadataFieldRows(selected, onChanged).map { row ->
        QuickOptionRowSpec(
          label = stringResource(row.field.labelRes()),
          icon = row.field.icon(),
          control =
            QuickOptionControl.Switch(
              checked = row.checked,
              onCheckedChange = row.onCheckedChange,
            ),
          accent = row.field.accent(),
          enabled = enabled,
        )
      },
  )
