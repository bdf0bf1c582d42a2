package com.obnelia.launcher.managers

import android.content.Context
import android.os.Handler

/**
 * A device vendor's own brightness control for a dual-screen handheld, kept in step with the
 * launcher's brightness. [detect] picks the integration this device supports, or none.
 */
interface DualScreenVendorBrightness {
    /** True when this device exposes the vendor control. */
    val isAvailable: Boolean

    /** Writes [brightness] (0..255) to the vendor control. */
    fun syncCombinedSlider(brightness: Int)

    /** Calls [onExternalChange] on [handler] whenever someone else changes the vendor control. */
    fun observeExternalChanges(handler: Handler, onExternalChange: () -> Unit)

    /** No vendor control: nothing to sync or observe. */
    object None : DualScreenVendorBrightness {
        override val isAvailable: Boolean = false

        override fun syncCombinedSlider(brightness: Int) = Unit

        override fun observeExternalChanges(handler: Handler, onExternalChange: () -> Unit) = Unit
    }

    companion object {
        fun detect(context: Context): DualScreenVendorBrightness {
            val ayn = AynDualScreenVendorBrightness(context.contentResolver)
            return if (ayn.isAvailable) ayn else None
        }
    }
}
