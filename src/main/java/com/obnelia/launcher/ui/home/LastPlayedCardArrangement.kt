/*
 * Names the three layouts available to a last-played card.
 */
package com.obnelia.launcher.ui.home

enum class LastPlayedCardArrangement {
    Row,
    Column,
    Portrait,
}
