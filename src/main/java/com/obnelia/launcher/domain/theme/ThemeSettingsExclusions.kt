/*
 * Catalogues global preference keys that stay off other devices and tags each with an
 * ExclusionReason. Each of the four private lists becomes a key-to-reason map via associateWith,
 * and globalKeys joins them with +, so the result has one entry per distinct key. If a key sat in
 * two lists, Map.plus would keep the later reason, in the order device, behaviour, uri, internal.
 * The lists must be initialized before globalKeys, which their declaration order ensures.
 */
package com.obnelia.launcher.domain.theme

/**
 * Global prefs we never replay onto another device: per-device tuning, navigation/input
 * bindings, local paths and internal UI memory. A global key **absent** from [GlobalSetting]
 * is excluded whether or not it's listed here — this catalogue only names the intent.
 */
object ThemeSettingsExclusions {

    /**
     * Screen, input-prompt, navigation-binding and hotkey keys that depend on this device's
     * hardware; each maps to DEVICE.
     */
    private val device = listOf(
        "auto_hide_action_bar", "auto_hide_platforms_list", "auto_hide_platforms_list_targets",
        "auto_hide_status_bar", "controller_prompt_style", "fullscreen_mode",
        "open_app_drawer_binding", "open_search_binding", "open_settings_binding",
        "open_virtual_screen_binding", "reduce_blur_effects", "screen_orientation",
        "screen_orientation_locked", "font_size_scale", "search_shoulder_chord_enabled",
        "settings_tab_navigation", "swap_face_button_prompts", "time_format",
        "hotkey_enabled", "hotkey_volume_enabled", "hotkey_volume_modifier",
        "hotkey_volume_up_key", "hotkey_volume_down_key", "hotkey_brightness_enabled",
        "hotkey_brightness_modifier", "hotkey_brightness_up_key", "hotkey_brightness_down_key",
        "hotkey_brightness_secondary_display", "hotkey_quick_menu_enabled",
        "hotkey_quick_menu_modifier", "hotkey_quick_menu_key",
    )

    /**
     * Music, sound, update-check, collection and sorting preferences; each maps to BEHAVIOUR.
     */
    private val behaviour = listOf(
        "auto_update_check_enabled", "background_music_enabled", "background_music_looping",
        "background_music_override_delay_seconds", "background_music_restart_game_on_focus",
        "background_music_restart_platform_on_focus", "background_music_volume",
        "enable_all_collection", "enable_collections_platform", "enable_favorites_collection",
        "enable_recently_played_collection", "game_sort_order", "hide_multi_disc_parts",
        "launch_animation_enabled", "support_popup_frequency", "ui_sound_volume",
    )

    /**
     * Keys that point at local files, plus values tied to them such as the custom font name,
     * accent colour and the global-background toggle; each maps to URI, not only those ending in
     * uri.
     */
    private val uri = listOf(
        "background_music_uri", "custom_font_uri", "custom_font_name",
        "custom_accent_color", "custom_wallpaper_uri", "secondary_custom_wallpaper_uri",
        "global_platform_background_uri", "use_global_background_for_all",
    )

    /**
     * Remembered UI state, timestamps, migration flags and card or metadata display toggles; each
     * maps to INTERNAL.
     */
    private val internal = listOf(
        "app_drawer_all_apps_section_expanded", "app_drawer_emulators_section_expanded",
        "app_drawer_games_section_expanded", "app_drawer_pinned_section_expanded",
        "app_drawer_shortcuts_section_expanded", "background_image_effects_enabled",
        "background_media_display_target", "background_media_split_migrated",
        "carousel_height_ratio", "carousel_show_metadata", "grid_show_metadata",
        "list_show_metadata", "game_card_outline", "last_auto_update_check", "pinned_apps",
        "platform_card_content_mode", "platform_navigation_buttons",
        "secondary_background_initialized", "show_platform_icon",
        "show_platform_logo", "show_platform_title", "support_popup_last_shown_at",
    )

    /** Authored global key → why it's never exported/applied. Membership is the gate. */
    val globalKeys: Map<String, ExclusionReason> =
        device.associateWith { ExclusionReason.DEVICE } +
            behaviour.associateWith { ExclusionReason.BEHAVIOUR } +
            uri.associateWith { ExclusionReason.URI } +
            internal.associateWith { ExclusionReason.INTERNAL }
}
