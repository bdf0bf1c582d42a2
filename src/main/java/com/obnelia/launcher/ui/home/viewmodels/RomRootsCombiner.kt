package com.obnelia.launcher.ui.home.viewmodels

/**
 * Pairs the internal and external ROM root sets for the combined ROM roots flow
 */
class RomRootsCombiner {
    /**
     * Keeps both sets separate: internal is first, external second.
     */
    suspend operator fun invoke(
        internal: Set<String>, 
        external: Set<String>
    ): Pair<Set<String>, Set<String>> {
        return Pair(internal, external)
    }
}
