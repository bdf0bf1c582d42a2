/*
 * Each invocation runs AppDrawerActions.onCloseAppDrawer and takes no arguments.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions

internal class OnCloseAppDrawerAction(
    private val actions: AppDrawerActions
) : Function0<Unit> by actions::onCloseAppDrawer
