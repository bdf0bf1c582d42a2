/*
 * Keeps the achievements view mode in a StateFlow backed by a private SharedPreferences file. The
 * value is loaded once at construction and written back on every change.
 */
package com.obnelia.launcher.data.preferences

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class RetroAchievementsViewPreferences @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * This must stay below prefs, because property initializers run in declaration order and
     * loadViewMode reads prefs.
     */
    private val _viewMode = MutableStateFlow(loadViewMode())

    val viewMode: StateFlow<GameAchievementsViewMode> = _viewMode.asStateFlow()

    fun setViewMode(mode: GameAchievementsViewMode) {
        if (_viewMode.value == mode) return
        _viewMode.value = mode
        prefs.edit()
            .putString(KEY_VIEW_MODE, mode.name)
            .apply()
    }

    private fun loadViewMode(): GameAchievementsViewMode {
        val raw = prefs.getString(KEY_VIEW_MODE, null) ?: return DEFAULT_VIEW_MODE
        // A stored name that matches no enum entry falls back to ICONS rather than throwing, as
        // valueOf would.
        return GameAchievementsViewMode.entries.firstOrNull { it.name == raw } ?: DEFAULT_VIEW_MODE
    }

    companion object {
        private const val PREFS_NAME = "retroachievements_view_prefs"
        private const val KEY_VIEW_MODE = "view_mode"
        private val DEFAULT_VIEW_MODE = GameAchievementsViewMode.ICONS
    }
}
