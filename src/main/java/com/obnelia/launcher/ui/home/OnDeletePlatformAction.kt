/*
 * Forwards the PlatformWithDetails it is called with to onDeletePlatform of the PlatformActions
 * bound when constructed.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.PlatformActions

internal class OnDeletePlatformAction(
    private val actions: PlatformActions
) : Function1<PlatformWithDetails, Unit> by actions::onDeletePlatform
