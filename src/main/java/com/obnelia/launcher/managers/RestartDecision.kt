/*
 * Chooses the restart strategy from default-Home status; the app counts as default Home only when
 * the resolved package is non-null and equals its own.
 */
package com.obnelia.launcher.managers

/**
 * Pure strategy selection for [RestartManager].
 */
internal object RestartDecision {
    fun decide(isDefaultHome: Boolean): RestartStrategy =
        if (isDefaultHome) {
            RestartStrategy.SystemRebirth
        } else {
            RestartStrategy.TrampolineRelaunch
        }

    fun isSelfDefaultHome(resolvedHomePackage: String?, selfPackage: String): Boolean =
        resolvedHomePackage != null && resolvedHomePackage == selfPackage
}
