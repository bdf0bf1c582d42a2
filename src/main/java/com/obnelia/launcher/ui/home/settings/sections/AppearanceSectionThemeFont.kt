/*
 * Renders the app-font settings card: a dropdown of the built-in fonts plus at most one custom
 * entry, an import button, a live preview, a toggleable size slider and a clear button. An
 * imported file takes this path: document picker, an attempt to persist read access, display-name
 * lookup, then onCustomFontSelected. The caller is expected to feed the name and URI back as
 * customName and customUri, which adds the Custom row to the list. Every change goes out through
 * callbacks, and the only local state is whether the slider is shown.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsGamepadDropdown
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.fontFamilyFor

/** Font scale range (0.5x to 1.5x). */
const val FONT_SIZE_SCALE_MIN = 0.5f
/**
 * Upper bound of the slider's valueRange, paired with FONT_SIZE_SCALE_MIN.
 */
const val FONT_SIZE_SCALE_MAX = 1.5f

/**
 * App font selector: the built-in fonts plus an optional user-picked font as a single "custom" entry.
 * The upload button is a content `OpenDocument` picker (takes a persistable read grant on the picked file).
 */
@Composable
internal fun FontSelectorSection(
    appFont: AppFont,
    onAppFontChanged: (AppFont) -> Unit,
    fontSizeScale: Float,
    onFontSizeScaleChanged: (Float) -> Unit,
    customName: String?,
    customUri: String?,
    onCustomFontSelected: (uri: Uri, name: String) -> Unit,
    onCustomFontCleared: () -> Unit,
    soundManager: SoundManager,
) {
    // Captured once and reused by the picker callback, the font-family builders and the semantics
    // blocks, none of which are composable scopes.
    val ctx = LocalContext.current

    // System document picker for a custom font file
    val uploadLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                // A persisted grant lets the URI still be read after the picker's temporary grant
                // ends.
                try {
                    // Throws SecurityException when the provider does not offer a persistable
                    // grant for this document. Catching it keeps the selection going, so the font
                    // is still reported, only without lasting access.
                    ctx.contentResolver.takePersistableUriPermission(
                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION,
                    )
                } catch (_: SecurityException) {
                    // Ignored: the grant can't be persisted for this document
                }
                // Name lookup falls through in order: the first row's DISPLAY_NAME, then the URI's
                // last path segment, then the literal "Custom". A null cursor, an empty cursor, a
                // missing column or a null value each fall through. `use` closes the cursor on
                // every path.
                val displayName = ctx.contentResolver.query(uri, null, null, null, null)?.use { c ->
                    if (c.moveToFirst()) {
                        val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        // getColumnIndex returns -1 when the provider has no such column, which
                        // must be checked before getString.
                        if (idx >= 0) c.getString(idx) else null
                    } else null
                } ?: uri.lastPathSegment ?: "Custom"
                // Called even if persisting the grant failed above.
                onCustomFontSelected(uri, displayName)
            }
        },
    )

    // Rebuilt on every recomposition. Built-ins come first, and the custom entry is appended only
    // when both its name and URI are non-null, so there is at most one custom entry.
    val fonts = buildList {
        addAll(AppFont.builtInValues)
        if (customName != null && customUri != null) add(AppFont.Custom(customName, customUri))
    }
    // Whether the font size slider is shown
    var expanded by remember { mutableStateOf(false) }
    val btnSize = dimensionResource(R.dimen.settings_background_effects_icon_button_size)
    val itemCorner = dimensionResource(R.dimen.game_options_corner_radius_sm)
    SettingsSectionCard(
        title = stringResource(R.string.settings_appearance_app_font),
        description = stringResource(R.string.settings_appearance_app_font_desc),
        modifier = Modifier.fillMaxWidth(),
        contentPadding = 12.dp,
        spacing = 8.dp,
        headerTrailing = {
            IconButton(
                onClick = {
                    soundManager.playNavigationSound()
                    uploadLauncher.launch(
                        arrayOf(
                            "font/ttf",
                            "font/otf",
                            "font/sfnt",
                            "application/x-font-ttf",
                            "application/font-sfnt",
                            "application/octet-stream",
                        )
                    )
                }, modifier = Modifier
                    .size(btnSize)
                    .semantics {
                        // The semantics lambda is not composable, so the label is read through
                        // Context rather than stringResource.
                        contentDescription = ctx.getString(R.string.settings_appearance_import_font)
                    },
            ) {
                // The description is null because the enclosing button's semantics already carries
                // the label.
                Icon(Icons.Default.FileUpload, modifier = Modifier.size(dimensionResource(R.dimen.settings_background_effects_icon_size)), contentDescription = null)
            }
            IconButton(
                onClick = { expanded = !expanded },
                modifier = Modifier.size(btnSize)
            ) {
                Icon( Icons.Default.Settings, modifier = Modifier.size(dimensionResource(R.dimen.settings_background_effects_icon_size)), contentDescription = null )
            }
        },
    ) {
        // A row matches on name, and a Custom row matches only when the current font is also
        // Custom. This is asymmetric. With built-in "Inter" current, a custom "Inter" row is not
        // marked. With custom "Inter" current, both the custom row and a built-in "Inter" row are
        // marked. Keyed on appFont, so the lambda keeps its identity until the font changes.
        val isFontSelected: (AppFont) -> Boolean = remember(appFont) {
            { f -> f.name == appFont.name && (f !is AppFont.Custom || appFont is AppFont.Custom) }
        }
        // Choosing a row hands the AppFont straight to onAppFontChanged. Each row's leading text
        // builds and remembers that font's family, keyed per option.
        SettingsGamepadDropdown(
            options = fonts,
            isOptionSelected = isFontSelected,
            onOptionSelected = onAppFontChanged,
            optionLabel = { it.name },
            modifier = Modifier.fillMaxWidth(),
            estimatedItemHeight = dimensionResource(R.dimen.settings_dropdown_font_row_height),
            // Each row is rendered in its own font
            leadingContent = {
                val prevFamily = remember(it) { fontFamilyFor(it, ctx) }
                val prevWeight = if (it is AppFont.Custom) FontWeight.Normal else FontWeight.SemiBold
                Text(text = it.name, fontFamily = prevFamily, fontWeight = prevWeight)
            },
            // highlight the currently selected font
            trailingContent = { row ->
                if (row.name == appFont.name && (row !is AppFont.Custom || appFont is AppFont.Custom)){
                    // Repeats the isFontSelected test inline, so the chip follows the same
                    // asymmetric name-and-custom rule.
                    val itemCornerGen = RoundedCornerShape(itemCorner)
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .clip(itemCornerGen)
                            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f),itemCornerGen)
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text("Selected", color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp) }
                }
            },
            trigger = { triggerModifier, triggerEnabled, onClick ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(triggerModifier)
                        .then(
                            if (triggerEnabled) {
                                // The click handler and its sound are attached only while the
                                // dropdown reports the trigger as enabled.
                                Modifier.settingsInteractiveClick(
                                    soundManager = soundManager,
                                    shape = RoundedCornerShape(itemCorner),
                                    onClick = onClick,
                                )
                            } else {
                                // When disabled, the trigger gets no click modifier, so it stays
                                // visible but inert.
                                Modifier
                            },
                        ),
                    shape = RoundedCornerShape(itemCorner),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    // The label comes from appFont, not the options list, so it shows the current
                    // font even if that font has no row.
                    Text(text = appFont.name, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
                }
            },
        )
        // Preview of the selected font
        val previewFamily = remember(appFont) { fontFamilyFor(appFont, ctx) }
        // previewFamily just above is rebuilt only when appFont changes, so recompositions from
        // slider moves reuse it.
        val previewCorner = RoundedCornerShape(8.dp)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = previewCorner,
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                // Both preview lines use previewFamily, showing the chosen font at the card's
                // normal weight and at a smaller size.
                Text(text = "Settings", fontFamily = previewFamily, fontWeight = FontWeight.SemiBold)
                Text(
                    text = "Replace asset here url",
                    fontFamily = previewFamily,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.9f),
                )
            }
        }
        // Toggled by the settings icon in the header. When it is hidden, the scale keeps its last
        // value.
        if (expanded) {
            // Font scale (0.5x to 1.5x)
            SettingsSliderField(
                title = stringResource(R.string.settings_appearance_font_size_scale, (fontSizeScale * 100).toInt()),
                value = fontSizeScale,
                valueRange = FONT_SIZE_SCALE_MIN..FONT_SIZE_SCALE_MAX,
                onValueChange = onFontSizeScaleChanged,
                slideContentDescription = ctx.getString(R.string.settings_appearance_font_size_scale_description),
                modifier = Modifier.settingsInteractiveFocus(soundManager),
                valueLabel = null,
            )
        }
        // Clear the custom font
        if (appFont is AppFont.Custom) {
            // Shown only while the active font is Custom. What clearing resets is up to
            // onCustomFontCleared.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.settings_appearance_clear_font),
                    onClick = onCustomFontCleared,
                    soundManager = soundManager,
                    icon = Icons.Default.Close,
                    contentDescription = ctx.getString(R.string.settings_appearance_clear_font),
                )
            }
        }
    }
}
