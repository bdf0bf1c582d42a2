@file:JvmName("GridDetailPaneModeKt")

package com.obnelia.launcher.ui.home

/**
 * Master/Detail 位置选项只暴露 Left / Right。
 * Off 表示关闭态，不作为「位置」选项。
 */
val GridDetailPaneSideOptions: List<GridDetailPaneMode> =
    listOf(
        GridDetailPaneMode.Left,
        GridDetailPaneMode.Right,
    )

/**
 * Master/Detail 的默认位置。
 */
val DefaultGridDetailPaneSide: GridDetailPaneMode = GridDetailPaneMode.Left
