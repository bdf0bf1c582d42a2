package com.obnelia.launcher.ui.home.slidelayout

/**
 * Per-element inset into a cell's content area: [Auto] lets the resolver place the
 * element, [None] is the user's opt-out.
 */
enum class SlideInset { Auto, None }
