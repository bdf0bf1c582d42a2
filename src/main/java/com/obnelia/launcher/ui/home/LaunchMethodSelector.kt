/*
 * Lets the user pick how a platform is launched, by tapping a LaunchMethod chip or typing custom
 * am start arguments. The caller owns the arguments string; this composable reports changes
 * through onAmStartArgumentsChanged and derives the highlighted chip from the value that comes
 * back. lastEditedArgs holds the text last typed here, so the echoed value stays CUSTOM instead of
 * being re-detected.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository.Companion.LaunchMethod
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Unselected chips draw their surfaceVariant background at half opacity so the selected
 * primaryContainer chip stands out.
 */
private val UnselectedChipAlpha = 0.5f
/**
 * Shared by the chip background and its click modifier so the press feedback matches the same
 * rounded corners.
 */
private val ChipCornerShape = RoundedCornerShape(8.dp)

@Composable
fun LaunchMethodSelector(
    amStartArguments: String,
    emulatorPackage: String,
    onAmStartArgumentsChanged: (String) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    // Re-detected whenever the arguments change from outside
    var lastEditedArgs by remember { mutableStateOf<String?>(null) }
    // Example: typing "-n x" stores it in lastEditedArgs, and the caller passes "-n x" back, so
    // the recomputed state is CUSTOM even if detectMethod would match another method.
    var detectedMethod by remember(amStartArguments) {
        // Keyed on the arguments, so a new value from outside resets the selection to whatever
        // detectMethod returns; text typed into the command field keeps CUSTOM selected.
        mutableStateOf(
            if (amStartArguments == lastEditedArgs) LaunchMethod.CUSTOM
            else UserPlayerRepository.detectMethod(amStartArguments)
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.dialog_add_platform_launch_method),
            style = MaterialTheme.typography.titleMedium
        )

        // One chip per LaunchMethod entry, in declaration order, so a new enum entry gets a chip
        // with no change here.
        for (method in LaunchMethod.entries) {
            val isSelected = method == detectedMethod
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .settingsInteractiveClick(soundManager, shape = ChipCornerShape, onClick = {
                        detectedMethod = method
                        if (method != LaunchMethod.CUSTOM) {
                            // Cleared so the built arguments the caller sends back are re-detected
                            // rather than forced to CUSTOM by a matching earlier edit.
                            lastEditedArgs = null
                            // Only non-CUSTOM chips replace the arguments; choosing CUSTOM keeps
                            // the current text and changes only the local selection, which the
                            // next outside change of amStartArguments resets.
                            onAmStartArgumentsChanged(UserPlayerRepository.buildArgsForMethod(method, emulatorPackage))
                        }
                    }), shape = ChipCornerShape,
                color = if (isSelected)
                    MaterialTheme.colorScheme.primaryContainer
                else
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = UnselectedChipAlpha),
            ) {
                Text(
                    text = stringResource(method.labelResId),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    color = if (isSelected)
                        MaterialTheme.colorScheme.onPrimaryContainer
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // The command field shows for CUSTOM, or for any method other than DEFAULT once the
        // arguments are non-blank; DEFAULT alone with text, or a non-CUSTOM method with blank
        // text, hides it.
        if (detectedMethod == LaunchMethod.CUSTOM || (detectedMethod != LaunchMethod.DEFAULT && amStartArguments.isNotBlank())) {
            Text(
                stringResource(R.string.dialog_add_platform_custom_launch_command),
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                stringResource(R.string.dialog_add_platform_custom_launch_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Every edit forces CUSTOM and records the text in lastEditedArgs before reporting it,
            // so the keyed state above treats the echoed value as typed text.
            GamepadOutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = amStartArguments,
                onValueChange = {
                    detectedMethod = LaunchMethod.CUSTOM
                    lastEditedArgs = it
                    onAmStartArgumentsChanged(it)
                },
                maxLines = 5,
                minLines = 3
            )
            Text(
                stringResource(R.string.dialog_add_platform_custom_launch_info),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
