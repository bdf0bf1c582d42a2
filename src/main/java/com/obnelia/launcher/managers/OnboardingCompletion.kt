/*
 * Saves Complete as the onboarding phase; the in-memory setup state is not touched.
 */
package com.obnelia.launcher.managers

internal fun SetupCoordinator.markOnboardingComplete() {
    setupRepository.setOnboardingPhase(OnboardingPhase.Complete)
}
