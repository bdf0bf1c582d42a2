package com.obnelia.launcher.ui.home

/** Steps of the frontend setup wizard. */
internal enum class WizardStep {
    /**
     * Declaration order fixes the ordinals and the order of entries, so reordering changes both.
     */
    SelectFrontend,
    Detecting,
    SelectRoot,
}
