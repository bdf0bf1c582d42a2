package com.obnelia.launcher.launcher

import android.content.ComponentName

/**
 * Parses Activity Manager (am start) command-line arguments to extract
 * ComponentName and all launch-critical intent parameters.
 *
 * This parser extracts:
 * - ComponentName (-n flag)
 * - Package name (-p flag)
 * - Intent action, data URI, MIME type
 * - All typed extras (STRING, STRING_ARRAY, INT, BOOLEAN)
 * - Categories (-c flags)
 * - Activity flags
 *
 * Example -n com.retroarch/.CoreActivity -p com.retroarch
 *                      -d content://media/external/images/media/1234
 *                      -t image/jpeg
 *                      --es romPath /storage/roms/game.uae
 *                      --es configPath /storage/config.cfg
 *                      --esa menuItems "Play,Scan,Settings,Quit" [...]
 */
object AmStartArgumentsParser {
    // Regex patterns for parsing am start arguments
    private val COMPONENT_PATTERN = Regex("""-n\s+([^\s]+)""")
    /**
     * Every single-value flag uses find, so only its first occurrence counts and later repeats are
     * ignored.
     */
    private val ACTION_PATTERN = Regex("""-a\s+([^\s]+)""")
    /**
     * Whitespace has already been collapsed, so the plain token branch is tried first and stops at
     * the first space.
     */
    private val DATA_PATTERN = Regex("""-d\s+([^\s]+|\{[^}]+\})""")
    private val MIME_PATTERN = Regex("""-t\s+([^\s]+)""")
    private val PACKAGE_PATTERN = Regex("""-p\s+([^\s]+)""")
    private val CATEGORY_PATTERN = Regex("""-c\s+([^\s]+)""")

    // String extra: -e key value OR --es key value
    private val EXTRA_STRING_PATTERN = Regex("""(?:-e|--es)\s+(\S+)\s+(\S+)""")
    // String array extra: --esa key "val1,val2,val3" or --esa key {bracket-format}
    private val EXTRA_STRING_ARRAY_PATTERN = Regex("""--esa\s+(\S+)\s+(\S+)""")
    // Int extra: --ei key value
    private val EXTRA_INT_PATTERN = Regex("""--ei\s+(\S+)\s+(\S+)""")
    // Boolean extra: --ez key true|false
    private val EXTRA_BOOL_PATTERN = Regex("""--ez\s+(\S+)\s+(true|false|\S+)""")

    /**
     * Parse complete am start arguments string into ParsedLaunchConfig.
     *
     * Handles:
     * - Single-line arguments: "-n com.example.app/.Activity -p com.example.app"
     * - Multi-line arguments (newlines are treated as spaces)
     * - Bracket-format data: {item1,item2,item3}
     */
    fun parse(amStartArguments: String): ParsedLaunchConfig {
        // Normalize whitespace: remove newlines, collapse spaces
        val normalized = amStartArguments
            .replace("\n", " ")
            .replace(Regex("\\s+"), " ")
            .trim()

        // Each field rescans the whole normalized string on its own, so the order of flags in the
        // input does not matter.
        return ParsedLaunchConfig(
            componentName = parseComponentName(normalized),
            packageName = parsePackageName(normalized),
            action = parseAction(normalized),
            dataUri = parseDataUri(normalized),
            mimeType = parseMimeType(normalized),
            extras = parseExtras(normalized),
            categories = parseCategories(normalized),
            activityFlags = parseActivityFlags(normalized),
        )
    }

    /**
     * Extract ComponentName from -n flag.
     * Format: "package.name/.ActivityName" or "package.name/full.ActivityName"
     * Returns null if not found.
     */
    private fun parseComponentName(args: String): ComponentName? {
        val match = COMPONENT_PATTERN.find(args) ?: return null
        val componentStr = match.groupValues[1]

        // Without a slash the -n value yields no component at all, not a package-only one.
        val slashIndex = componentStr.indexOf('/')
        return if (slashIndex != -1) {
            val packageName = componentStr.substring(0, slashIndex)
            val activityClass = componentStr.substring(slashIndex + 1)
            // Prefix the package name if activity name starts with '.'
            val fullClassName = if (activityClass.startsWith(".")) {
                // Example: "com.retroarch/.CoreActivity" gives package "com.retroarch" and class
                // "com.retroarch.CoreActivity".
                packageName + activityClass
            } else {
                activityClass
            }
            // A slash at index 0 produces an empty package name here, while extractPackageName
            // returns null for the same input.
            ComponentName(packageName, fullClassName)
        } else {
            null
        }
    }

    private fun parsePackageName(args: String): String? {
        val match = PACKAGE_PATTERN.find(args) ?: return null
        return match.groupValues[1]
    }

    private fun parseAction(args: String): String? {
        val match = ACTION_PATTERN.find(args) ?: return null
        return match.groupValues[1]
    }

    private fun parseDataUri(args: String): String? {
        val match = DATA_PATTERN.find(args) ?: return null
        return match.groupValues[1]
    }

    private fun parseMimeType(args: String): String? {
        val match = MIME_PATTERN.find(args) ?: return null
        return match.groupValues[1]
    }

    /**
     * Extract all typed intent extras from am start arguments.
     * Returns list of TypedExtra with correctly typed values.
     */
    private fun parseExtras(args: String): List<TypedExtra> {
        // Extras are grouped by type: strings, then arrays, ints and booleans. This is not input
        // order, and duplicate keys are all kept.
        val extras = mutableListOf<TypedExtra>()

        // Parse string extras: -e key value or --es key value
        EXTRA_STRING_PATTERN.findAll(args).forEach { match ->
            extras.add(
                TypedExtra(
                    key = match.groupValues[1],
                    value = match.groupValues[2],
                    type = ExtraType.STRING,
                )
            )
        }

        // Parse string array extras: --esa key {item1,item2} or --esa key "val1,val2"
        EXTRA_STRING_ARRAY_PATTERN.findAll(args).forEach { match ->
            extras.add(
                TypedExtra(
                    key = match.groupValues[1],
                    value = match.groupValues[2],
                    type = ExtraType.STRING_ARRAY,
                )
            )
        }

        // Parse int extras: --ei key value
        EXTRA_INT_PATTERN.findAll(args).forEach { match ->
            extras.add(
                TypedExtra(
                    key = match.groupValues[1],
                    value = match.groupValues[2],
                    type = ExtraType.INT,
                )
            )
        }

        // Parse boolean extras: --ez key true|false
        EXTRA_BOOL_PATTERN.findAll(args).forEach { match ->
            extras.add(
                TypedExtra(
                    key = match.groupValues[1],
                    value = match.groupValues[2],
                    type = ExtraType.BOOLEAN,
                )
            )
        }

        // Values stay raw text. Quotes are kept, array items are not split, INT and BOOLEAN values
        // are not checked, and a value ends at its first space.
        return extras
    }

    /**
     * Extract all -c category flags.
     */
    private fun parseCategories(args: String): Set<String> {
        // toSet drops repeated categories.
        return CATEGORY_PATTERN.findAll(args)
            .map { it.groupValues[1] }
            .toSet()
    }

    /**
     * Extract activity flags (FLAG_ACTIVITY_NEW_TASK, etc.)
     */
    private fun parseActivityFlags(args: String): Set<ParsedLaunchConfig.ActivityFlag> {
        // A flag counts as present if its text appears anywhere in the arguments, even inside
        // another token or an extra's value.
        return ParsedLaunchConfig.ActivityFlag.entries
            .filter { flag ->
                args.contains(flag.flag)
            }.toSet()
    }

    /**
     * Extract just the package name from ComponentName.
     */
    fun extractPackageName(amStartArguments: String): String? {
        // Only newlines are replaced, which is enough here because the pattern's \s+ accepts any
        // whitespace run.
        val normalized = amStartArguments.replace("\n", " ").trim()
        val match = COMPONENT_PATTERN.find(normalized) ?: return null
        val componentStr = match.groupValues[1]
        val slashIndex = componentStr.indexOf('/')
        // A non-empty package is required before the slash, so "-n /.Foo" returns null.
        return if (slashIndex > 0) {
            componentStr.substring(0, slashIndex)
        } else {
            null
        }
    }
}
