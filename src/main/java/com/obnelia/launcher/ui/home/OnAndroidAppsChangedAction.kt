/*
 * Forwards each String it receives to AppDrawerActions.onAndroidAppsChanged without inspecting or
 * changing it.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions

internal class OnAndroidAppsChangedAction(
    private val actions: AppDrawerActions
) : Function1<String, Unit> by actions::onAndroidAppsChanged
