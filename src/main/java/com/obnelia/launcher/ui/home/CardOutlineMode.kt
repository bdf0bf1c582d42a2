/*
 * Lists the ways a home card's outline is stroked, or clipped without a stroke.
 */
package com.obnelia.launcher.ui.home

enum class CardOutlineMode {

    OverlaySilhouette,

    CoverSilhouette,

    RoundedRect,

    ClipOnly // 裁剪（无描边）
}
