/*
 * Bundles a scope and callbacks, each defaulting to a freshly built instance.
 */
package com.obnelia.launcher.ui.home.quickoptions

data class QuickOptionsDraft(
    val scope: QuickOptionsDraftScope = QuickOptionsDraftScope(),
    val callbacks: QuickOptionsDraftCallbacks = QuickOptionsDraftCallbacks(),
)
