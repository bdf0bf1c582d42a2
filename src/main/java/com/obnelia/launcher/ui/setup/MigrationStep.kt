/*
 * Declares three migration steps; because the enum is private and top-level, only this file can
 * see it.
 */
package com.obnelia.launcher.ui.setup

private enum class MigrationStep { Intro, Detecting, SelectRoot }
