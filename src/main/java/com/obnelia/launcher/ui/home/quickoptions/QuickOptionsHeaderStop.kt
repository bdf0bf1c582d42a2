/*
 * Enumerates the two stops a quick-options header can take: Identity and Reset.
 */
package com.obnelia.launcher.ui.home.quickoptions

enum class QuickOptionsHeaderStop {
    Identity,
    Reset,
}
