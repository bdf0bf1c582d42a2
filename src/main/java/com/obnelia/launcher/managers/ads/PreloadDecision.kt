/*
 * Whether a preload proceeds or is skipped as already fresh or not consented.
 */
package com.obnelia.launcher.managers.ads

enum class PreloadDecision {
    PROCEED,
    SKIP_ALREADY_FRESH,
    SKIP_NOT_CONSENTED
}
