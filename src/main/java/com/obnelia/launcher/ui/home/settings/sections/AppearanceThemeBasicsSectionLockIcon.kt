/*
 * Shows a closed or open lock icon with a matching spoken description for the orientation-lock
 * state. Its tint reflects whether locking is supported and whether it is active.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R

@Composable
internal fun OrientationLockIcon(
    effectivelyLocked: Boolean,
    orientationLockSupported: Boolean
) {
    // The icon and the content description both follow effectivelyLocked alone, regardless of
    // support.
    Icon(
        imageVector =
            if (effectivelyLocked) Icons.Filled.Lock else Icons.Filled.LockOpen,
        contentDescription =
            stringResource(
                if (effectivelyLocked) {
                    R.string.settings_screen_orientation_lock_on_description
                } else {
                    R.string.settings_screen_orientation_lock_off_description
                }
            ),
        // Dimmed when the device cannot lock the orientation
        tint =
            when {
                // This check comes first, so a locked but unsupported state still shows the closed
                // lock, tinted at 38% alpha.
                !orientationLockSupported ->
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)

                // The primary color applies only when locking is both supported and on.
                effectivelyLocked -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
    )
}
