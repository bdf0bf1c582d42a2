package com.obnelia.launcher.domain.theme

/**
 * Pure selection of a small sample of a theme's own asset paths for the Apply Theme review screen.
 * Slots the theme doesn't declare yield an empty list.
 */
object ThemeApplySamples {

    const val MAX_SAMPLES: Int = 3

    /**
     * Up to [limit] distinct sample paths for an appearance [component]: the `global` path first, then
     * the platform paths sorted by platform key. Blank/duplicate entries are dropped. A null component
     * yields an empty list.
     */
    fun appearanceSamples(component: ThemeComponent?, limit: Int = MAX_SAMPLES): List<String> {
        if (component == null) return emptyList()
        // The insertion-ordered set drops duplicates while keeping global first. For example,
        // global "a" with platforms {gb: "a", nes: "b"} gives [a, b].
        val distinct = LinkedHashSet<String>()
        component.global?.takeIf { it.isNotBlank() }?.let { distinct.add(it) }
        component.platforms.entries
            .sortedBy { it.key }
            .forEach { (_, path) -> if (path.isNotBlank()) distinct.add(path) }
        // A limit of 0 returns an empty list, and take throws on a negative limit.
        return distinct.take(limit)
    }

    /**
     * Up to [limit] distinct `image` paths sampled from an overlay [overlays] component, iterating
     * platforms sorted by key and each platform's layers in order. `mask` paths are never sampled;
     * blank image paths are skipped. A null component yields an empty list.
     */
    fun overlaySamples(overlays: ParsedOverlayComponent?, limit: Int = MAX_SAMPLES): List<String> {
        if (overlays == null) return emptyList()
        // The same path used by several platforms or layers is sampled once, at its first
        // position.
        val distinct = LinkedHashSet<String>()
        overlays.platforms.entries
            .sortedBy { it.key }
            .forEach { (_, layers) ->
                layers.forEach { layer -> if (layer.imagePath.isNotBlank()) distinct.add(layer.imagePath) }
            }
        return distinct.take(limit)
    }
}
