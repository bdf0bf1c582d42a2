/*
 * Supplies a shared function object with the ColumnScope content signature whose invoke emits
 * nothing.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

/**
 * Every caller gets this same singleton instance, and it ignores the scope, composer and changed
 * flags.
 */
@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletonsThemeHubSection1` : Function3<ColumnScope, Composer, Int, Unit> {
    // Empty content for the section card.
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
    }

}
