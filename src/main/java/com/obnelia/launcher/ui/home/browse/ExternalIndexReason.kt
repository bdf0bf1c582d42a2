/*
 * Causes an external index command can carry; INITIAL carries none.
 */
package com.obnelia.launcher.ui.home.browse

enum class ExternalIndexReason {
    ListMutation,
    PlatformLoad,
    SessionRestore,
}
