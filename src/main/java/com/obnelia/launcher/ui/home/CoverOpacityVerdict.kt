/*
 * Three outcomes recorded for a cover's opacity check.
 */
package com.obnelia.launcher.ui.home

enum class CoverOpacityVerdict {
    NoAlphaChannel,
    ClassifiedOpaque,
    NotTraceable,
}
