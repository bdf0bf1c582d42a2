/*
 * Names the three background styles for a last-played card.
 */
package com.obnelia.launcher.ui.home

enum class LastPlayedCardBackground {
    Plain,
    Cover,
    Transparent,
}
