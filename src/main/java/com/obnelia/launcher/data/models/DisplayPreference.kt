/*
 * Matches stored strings to an entry ignoring case; null or unknown values give null.
 */
package com.obnelia.launcher.data.models

enum class DisplayPreference {
	PRIMARY,
	SECONDARY;

	companion object {
		fun fromDbValue(value: String?): DisplayPreference? {
			return value?.let { raw ->
				entries.find { it.name.equals(raw, ignoreCase = true) }
			}
		}
	}
}
