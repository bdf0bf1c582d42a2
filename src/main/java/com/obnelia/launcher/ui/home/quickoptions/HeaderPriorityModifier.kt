/*
 * Passes a header priority from a child to its parent layout as parent data.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

/**
 * Carries a [QuickOptionsHeaderPriority] to the parent layout as
 * [ParentDataModifier] data.
 */
internal class HeaderPriorityModifier(private val priority: QuickOptionsHeaderPriority) : ParentDataModifier {
    /**
     * Returns the priority and ignores the incoming parentData, so parent data from other
     * modifiers in the chain is replaced rather than merged.
     */
    override fun Density.modifyParentData(parentData: Any?): Any? = priority

    /**
     * Modifiers with the same priority compare equal, so a recreated one counts as unchanged.
     */
    override fun equals(other: Any?): Boolean =
        other is HeaderPriorityModifier && other.priority == priority

    override fun hashCode(): Int = priority.hashCode()
}
