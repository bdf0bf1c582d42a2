package com.obnelia.launcher.webupload

/**
 * Reasons a single upload may be rejected.
 */
enum class UploadReason {
    /**
     * Constant names are what name() returns; renaming one changes that text.
     */
    UNSUPPORTED_EXTENSION,
    DUPLICATE,
    NO_SPACE,
    TOO_LARGE,
    SIZE_MISMATCH,
    INVALID_NAME,
    IO_ERROR,
}
