package com.obnelia.launcher.ui.designsystem.style.glass

/** How a glass chip fills itself; see [glassFillPlan]. */
enum class GlassFill {
  /** No blur: a static background is used or Haze is unavailable. */
  None,

  /** Runs its own blur pass. */
  OwnPass,

  /** Read the shared chrome strip's content (no capture of its own). */
  Shared,
}
