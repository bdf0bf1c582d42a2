package com.obnelia.launcher.domain.theme

/**
 * Per-row classification used by [OverlayBulkApply] when computing the
 * default check state for the pack-install checklist.
 *
 * - [EMPTY]    : platform card has no overlay selection and no manual slot.
 * - [LINKED]   : platform card is linked to a pack/default.
 * - [CUSTOMIZED] : explicit user pick on a custom file or library entry,
 *                or a manual slot without a selection.
 * - [EXPLICIT_NONE] : user picked "None".
 */
enum class OverlayBulkApplyStatus { EMPTY, LINKED, CUSTOMIZED, EXPLICIT_NONE }
