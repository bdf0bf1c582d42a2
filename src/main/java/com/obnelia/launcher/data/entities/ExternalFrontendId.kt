package com.obnelia.launcher.data.entities

/**
 * External frontends that game library data can be exported to.
 *
 *  - [ES_DE]      EmulationStation DE.
 *  - [BEACON]     Beacon Launcher.
 *  - [DAIJISHOU]  Daijishou.
 */
enum class ExternalFrontendId {
    /**
     * Declaration order fixes each constant's ordinal and its position in entries.
     */
    ES_DE,
    BEACON,
    DAIJISHOU,
}
