/*
 * Forwards each PlatformWithDetails it is called with to onAddFolder of the PlatformActions bound
 * at construction.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.PlatformActions

internal class OnAddFolderAction(
    private val actions: PlatformActions
) : Function1<PlatformWithDetails, Unit> by actions::onAddFolder
