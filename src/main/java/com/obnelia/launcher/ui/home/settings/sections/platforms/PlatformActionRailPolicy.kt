/*
 * The policy is generic over the action type, so any ordered list of keys can be linked into a
 * rail.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

// Links each action to its left neighbour (the parent for the first one) and its right neighbour.
internal object PlatformActionRailPolicy {
    fun <T> build(orderedActions: List<T>): PlatformActionRailLinks<T> {
        // An empty list yields no first action and empty maps instead of failing on first().
        if (orderedActions.isEmpty()) {
            return PlatformActionRailLinks(firstAction = null, leftTargets = emptyMap(), rightTargets = emptyMap())
        }
        val left = LinkedHashMap<T, PlatformActionLeftTarget<T>>(orderedActions.size)
        val right = LinkedHashMap<T, T?>(orderedActions.size)
        // A duplicate action overwrites its earlier map entries, so its last occurrence decides.
        orderedActions.forEachIndexed { index, action ->
            left[action] =
                if (index == 0) PlatformActionLeftTarget.Parent
                else PlatformActionLeftTarget.Sibling(orderedActions[index - 1])
            // For [Edit, Refresh, Reorder], Edit links left to Parent and right to Refresh, and
            // Reorder's right is null because the index runs past the end.
            right[action] = orderedActions.getOrNull(index + 1)
        }
        return PlatformActionRailLinks(orderedActions.first(), left, right)
    }
}
