/*
 * Declares an operator-invoked action that accepts a ROM folder and does nothing.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomFolder

internal class EditPlatformOnAddFolder {
    suspend operator fun invoke(folder: RomFolder) {
        // No-op.
    }
}
