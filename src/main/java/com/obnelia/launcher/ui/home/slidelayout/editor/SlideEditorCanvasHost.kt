package com.obnelia.launcher.ui.home.slidelayout.editor

/** Which screen's canvas the slide editor works on. */
enum class SlideEditorCanvasHost {
    ThisScreen,

    SecondScreen,
}
