package com.obnelia.launcher.ui.secondary.widgets

/**
 * A page of the secondary screen. The id is what a screen configuration stores.
 */
enum class SecondaryWidget(val id: String, val displayName: String) {
    Wall("wall", "Game wall"),
    AppDrawer("app_drawer", "Apps"),
    MainScreenMirror("main_screen_mirror", "Screen mirror"),
    ExternalWidgetBoard("external_widget_board", "Widget board");

    companion object {
        /** Null for an id no entry has, so stale stored ids are skipped. */
        fun fromId(id: String): SecondaryWidget? = entries.firstOrNull { it.id == id }
    }
}

/** Which pages each kind of secondary screen offers, and which it starts with. */
object WidgetRegistry {
    /**
     * The mirror shows the main screen, so only a physical second screen offers it. The widget
     * board hosts app widgets and is offered only where the device supports them.
     */
    fun getAvailableWidgets(
        mode: SecondaryScreenMode,
        supportsAndroidWidgets: Boolean,
    ): List<SecondaryWidget> =
        SecondaryWidget.entries.filter { widget ->
            when (widget) {
                SecondaryWidget.MainScreenMirror -> mode == SecondaryScreenMode.PHYSICAL
                SecondaryWidget.ExternalWidgetBoard -> supportsAndroidWidgets
                else -> true
            }
        }

    fun getDefaultWidgets(
        mode: SecondaryScreenMode,
        supportsAndroidWidgets: Boolean,
    ): List<SecondaryWidget> =
        getAvailableWidgets(mode, supportsAndroidWidgets).filter { it != SecondaryWidget.MainScreenMirror }
}
