package com.obnelia.launcher.data.models

object AppDrawerPinKey {
	private const val APP_PREFIX = "app:"
	private const val SHORTCUT_PREFIX = "shortcut:"
	private const val SHORTCUT_SEPARATOR = ":"

	fun app(packageName: String): String = "$APP_PREFIX$packageName"

	fun shortcut(packageName: String, shortcutId: String): String =
		"$SHORTCUT_PREFIX$packageName$SHORTCUT_SEPARATOR$shortcutId"

	fun isPrefixed(key: String): Boolean =
		key.startsWith(APP_PREFIX) || key.startsWith(SHORTCUT_PREFIX)

	/** True if [storedKey] refers to [packageName], either as a bare package name or a prefixed app key */
	fun matchesAppKey(storedKey: String, packageName: String): Boolean =
		storedKey == packageName || storedKey == app(packageName)

	data class ParsedShortcutKey(
		val packageName: String,
		val shortcutId: String
	)

	/**
	 * Splits at the first ':', so "shortcut:com.a:x:y" gives package "com.a" and ID "x:y". A
	 * package containing ':' cannot round-trip.
	 */
	fun parseShortcutKey(key: String): ParsedShortcutKey? {
		if (!key.startsWith(SHORTCUT_PREFIX)) return null
		val rest = key.removePrefix(SHORTCUT_PREFIX)
		val separator = rest.indexOf(SHORTCUT_SEPARATOR)
		// Needs at least one character on each side of the separator.
		if (separator <= 0 || separator >= rest.lastIndex) return null
		val packageName = rest.substring(0, separator)
		val shortcutId = rest.substring(separator + 1)
		if (packageName.isBlank() || shortcutId.isBlank()) return null
		return ParsedShortcutKey(packageName, shortcutId)
	}

	/** Package name for app pin keys; null for shortcut keys */
	fun parseAppPackageKey(key: String): String? {
		return when {
			key.startsWith(APP_PREFIX) -> key.removePrefix(APP_PREFIX).takeIf { it.isNotBlank() }
			key.startsWith(SHORTCUT_PREFIX) -> null
			// Any non-blank key without a prefix counts as a bare package name.
			key.isNotBlank() -> key // bare package name
			else -> null
		}
	}
}
