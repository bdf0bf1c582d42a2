/*
 * Builds and parses launch URI strings: app URIs carry a bare package name after the scheme,
 * shortcut URIs carry URL-encoded package and id query values, and each parse function returns
 * null when its prefix or a required non-blank value is missing.
 */
package com.obnelia.launcher.data.models

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object AndroidLaunchUri {
	private const val APP_SCHEME = "android"
	private const val SHORTCUT_PREFIX = "android-shortcut://launch"
	private const val QUERY_PACKAGE = "pkg"
	private const val QUERY_SHORTCUT_ID = "id"

	fun app(packageName: String): String = "$APP_SCHEME://$packageName"

	fun shortcut(packageName: String, shortcutId: String): String {
		// Encoding stops an '&' or '=' inside a package or id from splitting the query, e.g. id
		// "a&b" becomes "a%26b".
		return "$SHORTCUT_PREFIX?$QUERY_PACKAGE=${urlEncode(packageName)}&$QUERY_SHORTCUT_ID=${urlEncode(shortcutId)}"
	}

	fun parseAppPackage(uri: String): String? {
		if (!uri.startsWith("$APP_SCHEME://")) return null
		return uri.removePrefix("$APP_SCHEME://").takeIf { it.isNotBlank() }
	}

	fun parseShortcut(uri: String): ParsedShortcut? {
		if (!uri.startsWith(SHORTCUT_PREFIX)) return null
		val query = uri.substringAfter('?', missingDelimiterValue = "")
		if (query.isBlank()) return null
		val parts = query.split('&').mapNotNull { segment ->
			val separator = segment.indexOf('=')
			// Segments without '=', or with an empty key (separator at 0), are dropped; a repeated
			// key keeps its last value through toMap.
			if (separator <= 0) return@mapNotNull null
			segment.substring(0, separator) to urlDecode(segment.substring(separator + 1))
		}.toMap()
		val packageName = parts[QUERY_PACKAGE]?.takeIf { it.isNotBlank() } ?: return null
		val shortcutId = parts[QUERY_SHORTCUT_ID]?.takeIf { it.isNotBlank() } ?: return null
		return ParsedShortcut(packageName, shortcutId)
	}

	private fun urlEncode(value: String): String =
		URLEncoder.encode(value, StandardCharsets.UTF_8.toString())

	private fun urlDecode(value: String): String =
		URLDecoder.decode(value, StandardCharsets.UTF_8.toString())

	data class ParsedShortcut(val packageName: String, val shortcutId: String) {
		val pinKey: String
			get() = AppDrawerPinKey.shortcut(packageName, shortcutId)
	}
}
