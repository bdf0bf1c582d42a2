/*
 * Supplies null as the key for every grid item, whatever is passed.
 */
package com.obnelia.launcher.ui.home.settings.sections

object ThemeCardsKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
