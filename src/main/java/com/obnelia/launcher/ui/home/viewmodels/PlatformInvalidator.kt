/*
 * Exposes the controller's invalidatePlatformAndAllGames as a callback taking a string, bound to
 * that controller.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal fun platformInvalidator(controller: PlatformLoadingController): (String) -> Unit =
    controller::invalidatePlatformAndAllGames
