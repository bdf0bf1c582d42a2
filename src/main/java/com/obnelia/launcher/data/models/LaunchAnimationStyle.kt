package com.obnelia.launcher.data.models

enum class LaunchAnimationStyle {
	/** Cartridge animation (default). */
	CARTRIDGE,

	/** CD animation. */
	CD,

	/** Skip the launch animation entirely. */
	DISABLED;

	/** Whether the animation should run, combining the per-style choice with the global toggle. */
	fun isEnabled(globalEnabled: Boolean): Boolean = globalEnabled && this != DISABLED

	companion object {
		/**
		 * Matching ignores case. Null or unrecognised values fall back to CARTRIDGE, so stored
		 * data always maps to a style.
		 */
		fun fromDbValue(value: String?): LaunchAnimationStyle =
			value?.let { raw -> entries.find { it.name.equals(raw, ignoreCase = true) } }
				?: CARTRIDGE
	}
}
