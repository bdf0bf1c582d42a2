/*
 * Builds the custom-extensions section of a platform edit form as one card in a lazy list. The
 * class only holds MutableState handles passed in by its creator. Content reads them to fill its
 * fields and writes user edits straight back, so the creator sees each change and recomposition
 * follows. A package name decides whether the card ends with a RetroArch core selector or an
 * AM-start arguments editor. That name comes from the picked app, or else from the platform's
 * primary emulator.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField

/**
 * Custom-extensions item of the edit-platform form: the extensions field followed by
 * the launch method selector (RetroArch core or AM-start arguments).
 */
class EditPlatformItem(
    private val platformWithDetails: PlatformWithDetails,
    private val platformRetroArchCores: List<String>,
    private val allRetroArchCores: List<String>,
    private val soundManager: SoundManager,
    private val customExtensions: androidx.compose.runtime.MutableState<String>,
    private val selectedCustomApp: androidx.compose.runtime.MutableState<com.obnelia.launcher.ui.home.AppPickerEntry?>,
    private val selectedCustomCore: androidx.compose.runtime.MutableState<String?>,
    private val customAmStartArguments: androidx.compose.runtime.MutableState<String>,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can be called only from inside a lazy list
     * item block, such as an item { } of a LazyColumn.
     */
    @Composable
    fun LazyItemScope.Content() {

                                            PlatformCard {

                                                // spacedBy puts a fixed 12 dp gap between each pair
                                                // of children, so the title, hints, field and
                                                // selector stay evenly spaced without padding on
                                                // each child.
                                                Column(
                                                    verticalArrangement = Arrangement.spacedBy(12.dp)
                                                ) {

                                                    Text(
                                                        text = stringResource(R.string.dialog_add_platform_custom_extensions),
                                                        style = MaterialTheme.typography.titleMedium
                                                    )

                                                    Text(
                                                        text = stringResource(R.string.dialog_add_platform_custom_extensions_hint),
                                                        style = MaterialTheme.typography.bodySmall,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                                    )

                                                    // Every keystroke replaces customExtensions.value.
                                                    // The text is stored as typed, with no splitting or
                                                    // checking here, and singleLine keeps it to one
                                                    // line.
                                                    GamepadOutlinedTextField(
                                                        value = customExtensions.value,
                                                        onValueChange = { customExtensions.value = it },
                                                        modifier = Modifier.fillMaxWidth(),
                                                        singleLine = true
                                                    )

                                                    Text(
                                                        text = stringResource(R.string.dialog_add_platform_custom_extensions_info),
                                                        style = MaterialTheme.typography.bodySmall,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                                    )

                                                    // Launch method (AM-start arguments or RetroArch core), driven
                                                    // by the selected app's package, else the primary emulator's.
                                                    val editPackage = selectedCustomApp.value?.packageName
                                                        ?: platformWithDetails.primaryEmulator?.emulatorPackage
                                                    // When neither an app nor a primary emulator gives a
                                                    // package, orEmpty turns the null into an empty
                                                    // string, and whatever isRetroArchPackage returns
                                                    // for it picks the branch below.
                                                    val isRetroArchPackage = UserPlayerRepository.isRetroArchPackage(editPackage.orEmpty())
                                                    // Only one of the two selectors is composed at a
                                                    // time. A change of package flips the branch, but
                                                    // selectedCustomCore and customAmStartArguments keep
                                                    // their earlier values, since neither branch clears
                                                    // the other's state.
                                                    if (isRetroArchPackage) {
                                                        // Receives both the platform's own core list and the
                                                        // full core list, along with the current choice.
                                                        // Picking a core writes it back to
                                                        // selectedCustomCore.
                                                        RetroArchCoreSelector(
                                                            selectedCore = selectedCustomCore.value,
                                                            platformCores = platformRetroArchCores,
                                                            allCores = allRetroArchCores,
                                                            onCoreSelected = { selectedCustomCore.value = it },
                                                            soundManager = soundManager
                                                        )
                                                    } else {
                                                        // Gets the same package name used for the branch
                                                        // check, so the AM-start editor works against the
                                                        // package chosen above. Edits go back to
                                                        // customAmStartArguments.
                                                        LaunchMethodSelector(
                                                            amStartArguments = customAmStartArguments.value,
                                                            emulatorPackage = editPackage.orEmpty(),
                                                            onAmStartArgumentsChanged = { customAmStartArguments.value = it },
                                                            soundManager = soundManager
                                                        )
                                                    }
                                                }
                                            }
    }
}
