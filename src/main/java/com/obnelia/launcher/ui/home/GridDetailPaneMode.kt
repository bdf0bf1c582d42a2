/*
 * Lists detail pane placements with label resources, and isVisible is false only for Off.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.R

/**
 * 分格块内部的 Master/Detail 焦点详情预览模式。
 */
enum class GridDetailPaneMode(
    val labelResId: Int,
) {
    /** 关闭，行为等同未启用 Master/Detail。 */
    Off(R.string.grid_detail_pane_mode_off),

    /** 详情预览面板在网格左侧。 */
    Left(R.string.grid_detail_pane_mode_left),

    /** 详情预览面板在网格右侧。 */
    Right(R.string.grid_detail_pane_mode_right),
    ;

    val isVisible: Boolean
        get() = this != Off

    companion object {
        /**
         * 从持久化字符串解析（区分大小写；null 或非法值返回 null）。
         */
        fun fromName(name: String?): GridDetailPaneMode? {
            if (name == null) return null
            // valueOf throws for unknown names, and runCatching turns that into null; matching is
            // exact, so "left" yields null.
            return runCatching { GridDetailPaneMode.valueOf(name) }.getOrNull()
        }
    }
}
