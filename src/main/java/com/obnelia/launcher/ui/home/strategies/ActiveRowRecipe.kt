/*
 * Four named recipes for an active row, including Inactive and Fallback.
 */
package com.obnelia.launcher.ui.home.strategies

enum class ActiveRowRecipe {
    Inactive,

    MaterialGlass,

    RetroGlass,

    Fallback,
}
