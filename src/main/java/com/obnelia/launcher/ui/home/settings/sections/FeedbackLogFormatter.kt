/*
 * Cleans raw log text for feedback: each line passes through a fixed chain of regex replacements
 * that mask secrets, emails, private IPv4 addresses, URIs and device paths, then blank lines are
 * dropped and at most maxLines from the end are kept. The regexes are compiled once on the object
 * and shared by every call. sanitizeLogOutput drives the whole flow, while redactSensitivePaths
 * can also be called alone on a single line.
 */
package com.obnelia.launcher.ui.home.settings.sections

internal object FeedbackLogFormatter {
    private const val APK_ASSETS_NOISE_SNIPPET = "ApkAssets: Deleting an ApkAssets object"
    private const val APK_PATH_REDACTION = "[apk-path-redacted]"
    private const val STORAGE_PATH_REDACTION = "[storage-path-redacted]"
    private const val URI_REDACTION = "[uri-redacted]"
    private const val TOKEN_REDACTION = "<redacted>"
    private const val EMAIL_REDACTION = "[email-redacted]"
    private const val IP_REDACTION = "[ip-redacted]"

    /**
     * Matches absolute paths under the listed system roots that end in .apk; path segments stop at
     * whitespace or quotes.
     */
    private val apkPathRegex =
        Regex("/(?:data|product|system(?:_ext)?|vendor)(?:/[^\\s'\"]+)+\\.apk")
    private val storagePathRegex =
        Regex("/(?:storage|sdcard|mnt/media_rw)(?:/[^\\s'\"]+)+")
    private val contentUriRegex =
        Regex("content://([^\\s'\"/]+)[^\\s'\"]*")
    private val fileUriRegex =
        Regex("file://[^\\s'\"]+")
    private val trailingExtensionRegex =
        Regex("\\.[A-Za-z0-9]{1,7}$")
    /**
     * Group 1 keeps the key with its leading ? or & and the =, so only the value is masked.
     */
    private val sensitiveQueryRegex =
        Regex(
            "([?&](?:api[_-]?key|apikey|access[_-]?token|auth|authorization|bearer|client[_-]?secret|devpassword|password|ssid|sspassword|token|y)=)[^&\\s'\"]+",
            RegexOption.IGNORE_CASE,
        )
    private val bearerTokenRegex =
        Regex("(Bearer\\s+)[A-Za-z0-9._~+/=-]+", RegexOption.IGNORE_CASE)
    private val assignmentSecretRegex =
        Regex(
            "\\b(api[_-]?key|apikey|access[_-]?token|client[_-]?secret|devpassword|password|ssid|sspassword|token)\\s*[:=]\\s*[^,\\s'\"]+",
            RegexOption.IGNORE_CASE,
        )
    private val emailRegex =
        Regex("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}", RegexOption.IGNORE_CASE)
    /**
     * Covers only the private and link-local IPv4 ranges, so public addresses pass through
     * unchanged.
     */
    private val ipRegex =
        Regex(
            "\\b(?:10(?:\\.\\d{1,3}){3}|192\\.168(?:\\.\\d{1,3}){2}|172\\.(?:1[6-9]|2\\d|3[01])(?:\\.\\d{1,3}){2}|169\\.254(?:\\.\\d{1,3}){2})\\b",
        )

    fun sanitizeLogOutput(rawLog: String, maxLines: Int): String {
        // A blank input is returned as is, not trimmed.
        if (rawLog.isBlank()) return rawLog

        // A zero or negative limit acts as 1, so at least the last line is kept.
        val safeMaxLines = maxLines.coerceAtLeast(1)
        val sanitizedLines =
            rawLog.lineSequence()
                .map(::redactSensitivePaths)
                .filter { it.isNotBlank() }
                .toList()

        if (sanitizedLines.isEmpty()) return ""

        // Drop ApkAssets noise, but keep all lines if nothing else remains.
        val preferredLines = sanitizedLines.filterNot(::isNoisyApkAssetsLine)
        return (preferredLines.ifEmpty { sanitizedLines })
            .takeLast(safeMaxLines)
            .joinToString(separator = "\n")
    }

    fun redactSensitivePaths(line: String): String =
        line
            .replace(sensitiveQueryRegex) { match -> match.groupValues[1] + TOKEN_REDACTION }
            .replace(bearerTokenRegex) { match -> match.groupValues[1] + TOKEN_REDACTION }
            .replace(assignmentSecretRegex) { match -> match.groupValues[1] + "=" + TOKEN_REDACTION }
            .replace(emailRegex) { EMAIL_REDACTION }
            .replace(ipRegex) { IP_REDACTION }
            .replace(contentUriRegex) { match -> "content://" + match.groupValues[1] + "/" + URI_REDACTION + trailingExtension(match.value) }
            .replace(fileUriRegex) { match -> "file://" + URI_REDACTION + trailingExtension(match.value) }
            .replace(apkPathRegex, APK_PATH_REDACTION)
            .replace(storagePathRegex) { match -> STORAGE_PATH_REDACTION + trailingExtension(match.value) }

    private fun trailingExtension(value: String): String =
        trailingExtensionRegex.find(value)?.value.orEmpty()

    private fun isNoisyApkAssetsLine(line: String): Boolean =
        APK_ASSETS_NOISE_SNIPPET in line
}
