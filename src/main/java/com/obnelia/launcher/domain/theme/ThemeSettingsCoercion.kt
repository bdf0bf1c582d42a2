package com.obnelia.launcher.domain.theme

import kotlin.math.roundToInt

/**
 * Shared, framework-free type coercion.
 *
 * Every `asX` returns the canonical value the app writes, or `null` for any value that isn't
 * cleanly this type, so callers drop it as **malformed**.
 */
internal object ThemeSettingsCoercion {

    /**
     * Only a real boolean is accepted; a string such as "true" returns null.
     */
    fun asBool(raw: PresetRawValue): Boolean? = (raw as? PresetRawValue.Bool)?.value

    /** Case-insensitive match, returned as the **canonical** constant value. */
    fun asEnumName(raw: PresetRawValue, valid: Set<String>): String? {
        val s = (raw as? PresetRawValue.Str)?.value?.trim() ?: return null
        // Returns the spelling from valid, so " dark " can come back as "Dark" when valid holds
        // "Dark".
        return valid.firstOrNull { it.equals(s, ignoreCase = true) }
    }

    /** Rounds, then clamps to the inclusive range; rejects anything that isn't a number. */
    fun asClampedInt(raw: PresetRawValue, min: Int, max: Int): Int? = when (raw) {
        is PresetRawValue.Num -> raw.value.roundToInt().coerceIn(min, max)
        is PresetRawValue.Str -> raw.value.trim().toIntOrNull()?.coerceIn(min, max)
        is PresetRawValue.Bool -> null
    }

    /** CSV of valid, deduped, canonicalized ids; null if any entry is unknown. */
    fun asIdSet(raw: PresetRawValue, valid: Set<String>): String? =
        canonicalIds(raw, valid)?.joinToString(",")

    /** Like [asIdSet]: deduped valid ids in authored order, but null if any is unknown or
     *  none remain. */
    fun asIdList(raw: PresetRawValue, valid: Set<String>): String? =
        canonicalIds(raw, valid)?.takeIf { it.isNotEmpty() }?.joinToString(",")

    /**
     * One unknown id rejects the whole value rather than dropping just that id.
     */
    private fun canonicalIds(raw: PresetRawValue, valid: Set<String>): List<String>? {
        val s = (raw as? PresetRawValue.Str)?.value ?: return null
        // Dedupes after canonicalizing, keeping the first position: "a, A ,b" becomes "a,b" when
        // valid holds "a" and "b".
        val out = LinkedHashSet<String>()
        // Blank entries from ",," or a trailing comma are skipped, so an empty string gives an
        // empty list: "" for asIdSet, null for asIdList.
        s.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { e ->
            val canonical = valid.firstOrNull { it.equals(e, ignoreCase = true) } ?: return null
            out.add(canonical)
        }
        return out.toList()
    }

    /** Coerces to the inclusive range. */
    fun asClampedFloat(raw: PresetRawValue, min: Float, max: Float): Float? = when (raw) {
        is PresetRawValue.Num -> raw.value.toFloat().coerceIn(min, max)
        is PresetRawValue.Str -> raw.value.trim().toFloatOrNull()?.coerceIn(min, max)
        is PresetRawValue.Bool -> null
    }
}
