/*
 * Registers board widget definitions into a Hilt-built, string-keyed map, so an injected
 * Map<String, BoardWidgetDefinition> holds entries for the recently played, now playing and system
 * stats widgets. Each @Binds method only maps an implementation class to the interface, and Dagger
 * supplies the instance. Two entries with the same key would fail the build.
 */
package com.obnelia.launcher.di

import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetDefinition
import com.obnelia.launcher.ui.secondary.widgets.board.nowplaying.NowPlayingWidgetDefinition
import com.obnelia.launcher.ui.secondary.widgets.board.recentlyplayed.RecentlyPlayedWidgetDefinition
import com.obnelia.launcher.ui.secondary.widgets.board.systemstats.SystemStatsWidgetDefinition
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey

@Module
@InstallIn(SingletonComponent::class)
abstract class BoardWidgetModule {
    /**
     * The string key is what map lookups use, so renaming it moves the widget to a different key.
     */
    @Binds
    @IntoMap
    @StringKey("recently_played_widget")
    abstract fun bindRecentlyPlayedWidget(definition: RecentlyPlayedWidgetDefinition): BoardWidgetDefinition

    @Binds
    @IntoMap
    @StringKey("now_playing_widget")
    abstract fun bindNowPlayingWidget(definition: NowPlayingWidgetDefinition): BoardWidgetDefinition

    @Binds
    @IntoMap
    @StringKey("system_stats_widget")
    abstract fun bindSystemStatsWidget(definition: SystemStatsWidgetDefinition): BoardWidgetDefinition
}
