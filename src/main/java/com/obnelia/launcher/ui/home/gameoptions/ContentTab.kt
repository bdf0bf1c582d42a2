/*
 * Four fixed choices whose ordinals and entries follow declaration order.
 */
package com.obnelia.launcher.ui.home.gameoptions

enum class ContentTab {
    Info,
    Cover,
    Media,
    Audio,
}
