package com.obnelia.launcher.data.scanning

import java.util.Locale

/**
 * Centralized filter for OS and filesystem junk that should never be scanned as a ROM or
 * recursed into as a subfolder.
 *
 * These artifacts appear in any folder hierarchy that has been touched by macOS, Windows, Android,
 * or a NAS/SMB server — including the whole tree under a local `File`, a SAF `DocumentFile`, or
 * an FTP listing. Filtering them keeps the library free of bogus entries like `.DS_Store` shown
 * as a ROM or `__MACOSX` / `@eaDir` shown as a subfolder.
 *
 * Matching is exact on the file/directory name (case-insensitive). This is deliberately narrower
 * than "hidden files": legitimate ROMs use arbitrary extensions (`.z64`, `.nsp`, `.cdi`, …), so
 * we drop only names known to be junk.
 */
internal object HiddenFileFilter {

    /** Known junk file names that are never valid ROMs. */
    private val JUNK_FILE_NAMES = setOf(
        "thumbs.db", // Windows Explorer thumbnail cache
        "ehthumbs.db", // Windows Media Center thumbnails
        "ehthumbs_vista.db", // Windows Vista thumbnails
        "desktop.ini", // Windows folder customization
    )

    /** Known junk directory names that should never be recursed into as a subfolder of games. */
    private val JUNK_DIR_NAMES = setOf(
        "__macosx", // macOS resource fork shadow folder in zips
        "\$recycle.bin", // Windows per-drive recycle bin ("$Recycle.Bin")
        "recycler", // older Windows recycle bin
        "system volume information", // Windows drive index ("System Volume Information")
        "@eadir", // Synology NAS thumbnail/metadata folder
        "#recycle", // QNAP NAS recycle bin
        "lost+found", // Linux filesystem recovery folder
    )

    /**
     * Returns true if a file with this [displayName] is junk and must not be added to the library.
     *
     * Files are only ROMs, so this rejects:
     * - any name starting with `.` — dotfiles are hidden metadata (e.g. `.DS_Store`),
     *   never a real ROM game file; and
     * - known junk names such as `Thumbs.db`.
     *
     * @param displayName The file's display name (with extension).
     */
    fun shouldSkipFile(displayName: String): Boolean = shouldSkip(displayName, JUNK_FILE_NAMES)

    /**
     * Returns true if a directory with this [displayName] is junk and must not be recursed into.
     *
     * Rejects hidden dotfolders (`.Trashes`, `.Spotlight-V100`, `.fseventsd`, `.@_ORIG_FILE`, …)
     * and known OS/NAS junk folders (`__MACOSX`, `@eaDir`, `#recycle`, `lost+found`,
     * `System Volume Information`, `$Recycle.Bin`).
     */
    fun shouldSkipDirectory(displayName: String): Boolean = shouldSkip(displayName, JUNK_DIR_NAMES)

    /**
     * A leading dot always skips, whichever set is passed; only the exact-name check differs
     * between files and directories. Set entries must be stored lowercase because the name is
     * lowercased with Locale.ROOT, so "Thumbs.db" matches but "Thumbs.db.bak" does not.
     */
    private fun shouldSkip(displayName: String, junk: Set<String>): Boolean {
        // An empty or whitespace-only name is not treated as junk and returns false.
        if (displayName.isBlank()) return false

        // Hidden dotfolders/dotfiles (/.Trashes, /.Spotlight-V100, /.fseventsd, ._file metadata,
        // etc.) are OS metadata. A real game file starts with its title, never a dot.
        if (displayName.startsWith('.')) return true

        // Known junk names (e.g. Thumbs.db), compared case-insensitively.
        return displayName.lowercase(Locale.ROOT) in junk
    }
}
