package com.obnelia.launcher;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int game_options_favorite_badge = 2131034221;
        public static int game_options_favorite_star = 2131034222;
        public static int ic_launcher_background = 2131034225;
        public static int white = 2131034876;
    }

    public static final class dimen {
        private dimen() {}

        // Alphabet scroll
        public static int alphabet_scroll_favorite_marker_gap = 2131099729; // @dimen/alphabet_scroll_favorite_marker_gap
        public static int alphabet_scroll_favorite_marker_size = 2131099730; // @dimen/alphabet_scroll_favorite_marker_size

        // App selection shell
        public static int android_app_selection_action_spacing = 2131099731; // @dimen/android_app_selection_action_spacing
        public static int android_app_selection_compact_aspect_ratio_max = 2131099732; // @dimen/android_app_selection_compact_aspect_ratio_max
        public static int android_app_selection_content_padding = 2131099733; // @dimen/android_app_selection_content_padding
        public static int android_app_selection_content_spacing = 2131099734; // @dimen/android_app_selection_content_spacing
        public static int android_app_selection_dialog_corner_radius = 2131099735; // @dimen/android_app_selection_dialog_corner_radius
        public static int android_app_selection_dialog_shadow_elevation = 2131099736; // @dimen/android_app_selection_dialog_shadow_elevation
        public static int android_app_selection_dialog_vertical_margin = 2131099737; // @dimen/android_app_selection_dialog_vertical_margin
        public static int android_app_selection_dialog_width_fraction = 2131099738; // @dimen/android_app_selection_dialog_width_fraction
        public static int android_app_selection_grid_focus_safe_padding = 2131099739; // @dimen/android_app_selection_grid_focus_safe_padding
        public static int android_app_selection_grid_spacing = 2131099740; // @dimen/android_app_selection_grid_spacing
        public static int android_app_selection_item_corner_radius = 2131099741; // @dimen/android_app_selection_item_corner_radius
        public static int android_app_selection_item_icon_size = 2131099742; // @dimen/android_app_selection_item_icon_size
        public static int android_app_selection_item_label_spacing = 2131099743; // @dimen/android_app_selection_item_label_spacing
        public static int android_app_selection_item_padding = 2131099744; // @dimen/android_app_selection_item_padding
        public static int android_app_selection_item_placeholder_corner = 2131099745; // @dimen/android_app_selection_item_placeholder_corner
        public static int android_app_selection_item_spacing = 2131099746; // @dimen/android_app_selection_item_spacing
        public static int android_app_selection_sync_spacing = 2131099747; // @dimen/android_app_selection_sync_spacing

        // App drawer
        public static int app_drawer_dialog_action_corner_radius = 2131099748; // @dimen/app_drawer_dialog_action_corner_radius
        public static int app_drawer_dialog_action_gap = 2131099749; // @dimen/app_drawer_dialog_action_gap
        public static int app_drawer_dialog_action_icon_size = 2131099750; // @dimen/app_drawer_dialog_action_icon_size
        public static int app_drawer_dialog_action_icon_text_gap = 2131099751; // @dimen/app_drawer_dialog_action_icon_text_gap
        public static int app_drawer_dialog_action_min_height = 2131099752; // @dimen/app_drawer_dialog_action_min_height
        public static int app_drawer_dialog_action_min_height_compact = 2131099753; // @dimen/app_drawer_dialog_action_min_height_compact
        public static int app_drawer_dialog_action_padding_horizontal = 2131099754; // @dimen/app_drawer_dialog_action_padding_horizontal
        public static int app_drawer_dialog_action_padding_vertical = 2131099755; // @dimen/app_drawer_dialog_action_padding_vertical
        public static int app_drawer_dialog_app_header_icon_size = 2131099756; // @dimen/app_drawer_dialog_app_header_icon_size
        public static int app_drawer_dialog_app_header_spacing = 2131099757; // @dimen/app_drawer_dialog_app_header_spacing
        public static int app_drawer_dialog_body_spacing = 2131099758; // @dimen/app_drawer_dialog_body_spacing
        public static int app_drawer_dialog_corner_radius = 2131099759; // @dimen/app_drawer_dialog_corner_radius
        public static int app_drawer_dialog_max_width = 2131099760; // @dimen/app_drawer_dialog_max_width
        public static int app_drawer_dialog_padding = 2131099761; // @dimen/app_drawer_dialog_padding
        public static int app_drawer_dialog_screen_padding = 2131099762; // @dimen/app_drawer_dialog_screen_padding
        public static int app_drawer_dialog_spacing = 2131099763; // @dimen/app_drawer_dialog_spacing
        public static int app_drawer_dialog_tonal_elevation = 2131099764; // @dimen/app_drawer_dialog_tonal_elevation
        public static int app_drawer_focus_border_width = 2131099765; // @dimen/app_drawer_focus_border_width
        public static int app_drawer_grid_item_padding = 2131099766; // @dimen/app_drawer_grid_item_padding
        public static int app_drawer_grid_spacing = 2131099767; // @dimen/app_drawer_grid_spacing
        public static int app_drawer_header_chip_gap = 2131099768; // @dimen/app_drawer_header_chip_gap
        public static int app_drawer_header_chip_padding = 2131099769; // @dimen/app_drawer_header_chip_padding
        public static int app_drawer_header_title_padding_horizontal = 2131099770; // @dimen/app_drawer_header_title_padding_horizontal
        public static int app_drawer_header_title_padding_start_with_back = 2131099771; // @dimen/app_drawer_header_title_padding_start_with_back
        public static int app_drawer_header_title_padding_vertical = 2131099772; // @dimen/app_drawer_header_title_padding_vertical
        public static int app_drawer_hint_bottom_padding = 2131099773; // @dimen/app_drawer_hint_bottom_padding
        public static int app_drawer_hint_top_padding = 2131099774; // @dimen/app_drawer_hint_top_padding
        public static int app_drawer_icon_size = 2131099775; // @dimen/app_drawer_icon_size
        public static int app_drawer_item_size = 2131099776; // @dimen/app_drawer_item_size
        public static int app_drawer_padding = 2131099777; // @dimen/app_drawer_padding
        public static int app_drawer_section_card_inner_spacing = 2131099778; // @dimen/app_drawer_section_card_inner_spacing
        public static int app_drawer_section_card_padding = 2131099779; // @dimen/app_drawer_section_card_padding
        public static int app_drawer_section_header_bottom_padding = 2131099780; // @dimen/app_drawer_section_header_bottom_padding
        public static int app_drawer_section_header_icon_gap = 2131099781; // @dimen/app_drawer_section_header_icon_gap
        public static int app_drawer_section_header_padding_horizontal = 2131099782; // @dimen/app_drawer_section_header_padding_horizontal
        public static int app_drawer_section_header_padding_vertical = 2131099783; // @dimen/app_drawer_section_header_padding_vertical
        public static int app_drawer_section_lazy_grid_max_height = 2131099784; // @dimen/app_drawer_section_lazy_grid_max_height
        public static int app_drawer_section_outer_padding = 2131099785; // @dimen/app_drawer_section_outer_padding
        public static int app_drawer_section_spacing = 2131099786; // @dimen/app_drawer_section_spacing
        public static int app_drawer_text_padding_top = 2131099787; // @dimen/app_drawer_text_padding_top

        // App picker
        public static int app_picker_list_max_height = 2131099788; // @dimen/app_picker_list_max_height
        public static int app_picker_list_max_height_fraction = 2131099789; // @dimen/app_picker_list_max_height_fraction

        // Carousel
        public static int carousel_achievements_badge_spacing = 2131099796; // @dimen/carousel_achievements_badge_spacing
        public static int carousel_achievements_icon_size = 2131099797; // @dimen/carousel_achievements_icon_size
        public static int carousel_achievements_label_spacing = 2131099798; // @dimen/carousel_achievements_label_spacing
        public static int carousel_metadata_strip_corner_radius = 2131099799; // @dimen/carousel_metadata_strip_corner_radius
        public static int carousel_metadata_strip_padding_horizontal = 2131099800; // @dimen/carousel_metadata_strip_padding_horizontal
        public static int carousel_metadata_strip_padding_vertical = 2131099801; // @dimen/carousel_metadata_strip_padding_vertical
        public static int carousel_settings_popup_corner_radius = 2131099802; // @dimen/carousel_settings_popup_corner_radius
        public static int carousel_settings_popup_padding = 2131099803; // @dimen/carousel_settings_popup_padding
        public static int carousel_settings_popup_surface_alpha = 2131099804; // @dimen/carousel_settings_popup_surface_alpha
        public static int carousel_settings_popup_tonal_elevation = 2131099805; // @dimen/carousel_settings_popup_tonal_elevation
        public static int carousel_title_card_corner_radius = 2131099806; // @dimen/carousel_title_card_corner_radius
        public static int carousel_title_card_padding_horizontal = 2131099807; // @dimen/carousel_title_card_padding_horizontal
        public static int carousel_title_card_padding_vertical = 2131099808; // @dimen/carousel_title_card_padding_vertical

        // Collections
        public static int collection_add_icon_size = 2131099810; // @dimen/collection_add_icon_size
        public static int collection_card_corner = 2131099811; // @dimen/collection_card_corner
        public static int collection_card_info_padding_horizontal = 2131099812; // @dimen/collection_card_info_padding_horizontal
        public static int collection_card_info_padding_vertical = 2131099813; // @dimen/collection_card_info_padding_vertical
        public static int collection_checkbox_item_corner = 2131099814; // @dimen/collection_checkbox_item_corner
        public static int collection_checkbox_item_padding_horizontal = 2131099815; // @dimen/collection_checkbox_item_padding_horizontal
        public static int collection_checkbox_item_padding_vertical = 2131099816; // @dimen/collection_checkbox_item_padding_vertical
        public static int collection_dialog_padding = 2131099817; // @dimen/collection_dialog_padding
        public static int collection_dialog_spacing = 2131099818; // @dimen/collection_dialog_spacing
        public static int collection_fan_card_width = 2131099819; // @dimen/collection_fan_card_width
        public static int collection_grid_bottom_padding = 2131099820; // @dimen/collection_grid_bottom_padding
        public static int collection_grid_spacing = 2131099821; // @dimen/collection_grid_spacing
        public static int collection_grid_top_padding = 2131099822; // @dimen/collection_grid_top_padding
        public static int collection_icon_size = 2131099823; // @dimen/collection_icon_size

        // Display preferences dialog
        public static int display_pref_dialog_card_corner = 2131099882; // @dimen/display_pref_dialog_card_corner
        public static int display_pref_dialog_card_icon_spacing = 2131099883; // @dimen/display_pref_dialog_card_icon_spacing
        public static int display_pref_dialog_card_padding = 2131099884; // @dimen/display_pref_dialog_card_padding
        public static int display_pref_dialog_card_spacing = 2131099885; // @dimen/display_pref_dialog_card_spacing
        public static int display_pref_dialog_checkbox_spacing = 2131099886; // @dimen/display_pref_dialog_checkbox_spacing
        public static int display_pref_dialog_checkbox_vertical_padding = 2131099887; // @dimen/display_pref_dialog_checkbox_vertical_padding
        public static int display_pref_dialog_corner_radius = 2131099888; // @dimen/display_pref_dialog_corner_radius
        public static int display_pref_dialog_icon_size = 2131099889; // @dimen/display_pref_dialog_icon_size
        public static int display_pref_dialog_max_width = 2131099890; // @dimen/display_pref_dialog_max_width
        public static int display_pref_dialog_padding = 2131099891; // @dimen/display_pref_dialog_padding
        public static int display_pref_dialog_selected_border = 2131099892; // @dimen/display_pref_dialog_selected_border
        public static int display_pref_dialog_spacing = 2131099893; // @dimen/display_pref_dialog_spacing
        public static int display_pref_dialog_unselected_border = 2131099894; // @dimen/display_pref_dialog_unselected_border

        // Game cards / media / hint pills
        public static int game_card_border_width = 2131099898; // @dimen/game_card_border_width
        public static int game_media_scrape_tile_height = 2131099899; // @dimen/game_media_scrape_tile_height
        public static int game_media_scrape_video_glyph_alpha = 2131099900; // @dimen/game_media_scrape_video_glyph_alpha
        public static int hint_pill_size = 2131100019; // @dimen/hint_pill_size
        public static int hint_pill_size_compact = 2131100020; // @dimen/hint_pill_size_compact
        public static int list_settings_title_spacing = 2131100026; // @dimen/list_settings_title_spacing

        // Onboarding
        public static int onboarding_browsing_preview_height = 2131100657; // @dimen/onboarding_browsing_preview_height
        public static int onboarding_browsing_preview_height_compact = 2131100658; // @dimen/onboarding_browsing_preview_height_compact
        public static int onboarding_card_region_min_height = 2131100659; // @dimen/onboarding_card_region_min_height
        public static int onboarding_choice_content_spacing = 2131100660; // @dimen/onboarding_choice_content_spacing
        public static int onboarding_choice_corner_radius = 2131100661; // @dimen/onboarding_choice_corner_radius
        public static int onboarding_choice_icon_size = 2131100662; // @dimen/onboarding_choice_icon_size
        public static int onboarding_choice_padding = 2131100663; // @dimen/onboarding_choice_padding
        public static int onboarding_choice_spacing = 2131100664; // @dimen/onboarding_choice_spacing
        public static int onboarding_content_padding = 2131100665; // @dimen/onboarding_content_padding
        public static int onboarding_content_spacing = 2131100666; // @dimen/onboarding_content_spacing
        public static int onboarding_empty_padding = 2131100667; // @dimen/onboarding_empty_padding
        public static int onboarding_game_preview_tile_height = 2131100668; // @dimen/onboarding_game_preview_tile_height
        public static int onboarding_game_preview_tile_height_compact = 2131100669; // @dimen/onboarding_game_preview_tile_height_compact
        public static int onboarding_header_icon_size = 2131100670; // @dimen/onboarding_header_icon_size
        public static int onboarding_header_spacing = 2131100671; // @dimen/onboarding_header_spacing
        public static int onboarding_icon_corner_radius = 2131100672; // @dimen/onboarding_icon_corner_radius
        public static int onboarding_icon_padding = 2131100673; // @dimen/onboarding_icon_padding
        public static int onboarding_info_card_padding = 2131100674; // @dimen/onboarding_info_card_padding
        public static int onboarding_info_card_spacing = 2131100675; // @dimen/onboarding_info_card_spacing
        public static int onboarding_info_icon_size = 2131100676; // @dimen/onboarding_info_icon_size
        public static int onboarding_info_indent = 2131100677; // @dimen/onboarding_info_indent
        public static int onboarding_info_indent_wide = 2131100678; // @dimen/onboarding_info_indent_wide
        public static int onboarding_inline_progress_size = 2131100679; // @dimen/onboarding_inline_progress_size
        public static int onboarding_inline_progress_stroke = 2131100680; // @dimen/onboarding_inline_progress_stroke
        public static int onboarding_list_icon_size = 2131100681; // @dimen/onboarding_list_icon_size
        public static int onboarding_list_progress_size = 2131100682; // @dimen/onboarding_list_progress_size
        public static int onboarding_no_roms_icon_size = 2131100683; // @dimen/onboarding_no_roms_icon_size
        public static int onboarding_platform_preview_tile_height = 2131100684; // @dimen/onboarding_platform_preview_tile_height
        public static int onboarding_platform_preview_tile_height_compact = 2131100685; // @dimen/onboarding_platform_preview_tile_height_compact
        public static int onboarding_preview_badge_margin = 2131100686; // @dimen/onboarding_preview_badge_margin
        public static int onboarding_preview_cover_height = 2131100687; // @dimen/onboarding_preview_cover_height
        public static int onboarding_preview_cover_tall_height = 2131100688; // @dimen/onboarding_preview_cover_tall_height
        public static int onboarding_preview_cover_width = 2131100689; // @dimen/onboarding_preview_cover_width
        public static int onboarding_preview_padding = 2131100690; // @dimen/onboarding_preview_padding
        public static int onboarding_preview_padding_compact = 2131100691; // @dimen/onboarding_preview_padding_compact
        public static int onboarding_preview_tile_spacing = 2131100692; // @dimen/onboarding_preview_tile_spacing
        public static int onboarding_progress_height = 2131100693; // @dimen/onboarding_progress_height
        public static int onboarding_progress_spacing = 2131100694; // @dimen/onboarding_progress_spacing
        public static int onboarding_provider_chip_icon = 2131100695; // @dimen/onboarding_provider_chip_icon
        public static int onboarding_provider_chip_spacing = 2131100696; // @dimen/onboarding_provider_chip_spacing
        public static int onboarding_row_padding_horizontal = 2131100697; // @dimen/onboarding_row_padding_horizontal
        public static int onboarding_row_padding_vertical = 2131100698; // @dimen/onboarding_row_padding_vertical
        public static int onboarding_row_spacing = 2131100699; // @dimen/onboarding_row_spacing
        public static int onboarding_scraper_pinned_actions_min_height = 2131100700; // @dimen/onboarding_scraper_pinned_actions_min_height
        public static int onboarding_spark_size = 2131100701; // @dimen/onboarding_spark_size
        public static int onboarding_text_spacing = 2131100702; // @dimen/onboarding_text_spacing
        public static int onboarding_tour_dot_size = 2131100703; // @dimen/onboarding_tour_dot_size

        // Overlay
        public static int overlay_card_height = 2131100704; // @dimen/overlay_card_height
        public static int overlay_card_label_spacing = 2131100705; // @dimen/overlay_card_label_spacing
        public static int overlay_card_padding = 2131100706; // @dimen/overlay_card_padding
        public static int overlay_card_preview_corner_radius = 2131100707; // @dimen/overlay_card_preview_corner_radius
        public static int overlay_card_preview_width = 2131100708; // @dimen/overlay_card_preview_width
        public static int overlay_controls_scroll_focus_padding = 2131100709; // @dimen/overlay_controls_scroll_focus_padding
        public static int overlay_controls_section_spacing = 2131100710; // @dimen/overlay_controls_section_spacing
        public static int overlay_dialog_column_spacing = 2131100711; // @dimen/overlay_dialog_column_spacing
        public static int overlay_dialog_padding_horizontal = 2131100712; // @dimen/overlay_dialog_padding_horizontal
        public static int overlay_dialog_spacing = 2131100713; // @dimen/overlay_dialog_spacing
        public static int overlay_effects_grid_spacing = 2131100714; // @dimen/overlay_effects_grid_spacing
        public static int overlay_footer_vertical_gap = 2131100715; // @dimen/overlay_footer_vertical_gap
        public static int overlay_hint_click_padding = 2131100716; // @dimen/overlay_hint_click_padding
        public static int overlay_hint_inner_spacing = 2131100717; // @dimen/overlay_hint_inner_spacing
        public static int overlay_hint_inner_spacing_compact = 2131100718; // @dimen/overlay_hint_inner_spacing_compact
        public static int overlay_picker_card_corner_radius = 2131100719; // @dimen/overlay_picker_card_corner_radius
        public static int overlay_picker_card_label_spacing = 2131100720; // @dimen/overlay_picker_card_label_spacing
        public static int overlay_picker_card_padding = 2131100721; // @dimen/overlay_picker_card_padding
        public static int overlay_picker_card_preview_height = 2131100722; // @dimen/overlay_picker_card_preview_height
        public static int overlay_picker_grid_spacing = 2131100723; // @dimen/overlay_picker_grid_spacing
        public static int overlay_picker_panel_max_width = 2131100724; // @dimen/overlay_picker_panel_max_width
        public static int overlay_picker_reset_icon_size = 2131100725; // @dimen/overlay_picker_reset_icon_size
        public static int overlay_picker_selected_badge_size = 2131100726; // @dimen/overlay_picker_selected_badge_size
        public static int overlay_preview_corner_radius = 2131100727; // @dimen/overlay_preview_corner_radius
        public static int overlay_preview_highlight_border = 2131100728; // @dimen/overlay_preview_highlight_border
        public static int overlay_preview_width_ratio = 2131100729; // @dimen/overlay_preview_width_ratio
        public static int overlay_scale_link_button_size = 2131100730; // @dimen/overlay_scale_link_button_size
        public static int overlay_section_divider_padding_top = 2131100731; // @dimen/overlay_section_divider_padding_top
        public static int overlay_settings_card_min_width = 2131100732; // @dimen/overlay_settings_card_min_width
        public static int overlay_settings_empty_padding = 2131100733; // @dimen/overlay_settings_empty_padding
        public static int overlay_settings_item_spacing = 2131100734; // @dimen/overlay_settings_item_spacing
        public static int overlay_settings_list_padding = 2131100735; // @dimen/overlay_settings_list_padding
        public static int overlay_shape_group_spacing = 2131100736; // @dimen/overlay_shape_group_spacing
        public static int overlay_shape_label_gap = 2131100737; // @dimen/overlay_shape_label_gap
        public static int overlay_slider_group_corner_radius = 2131100738; // @dimen/overlay_slider_group_corner_radius
        public static int overlay_slider_group_focus_ring_gap = 2131100739; // @dimen/overlay_slider_group_focus_ring_gap
        public static int overlay_slider_group_padding_horizontal = 2131100740; // @dimen/overlay_slider_group_padding_horizontal
        public static int overlay_slider_group_padding_vertical = 2131100741; // @dimen/overlay_slider_group_padding_vertical
        public static int overlay_slider_label_gap = 2131100742; // @dimen/overlay_slider_label_gap
        public static int overlay_status_pill_gap = 2131100743; // @dimen/overlay_status_pill_gap
        public static int overlay_status_pill_item_gap = 2131100744; // @dimen/overlay_status_pill_item_gap
        public static int overlay_window_large_panel_max_width = 2131100745; // @dimen/overlay_window_large_panel_max_width
        public static int overlay_window_narrow_height_fraction = 2131100746; // @dimen/overlay_window_narrow_height_fraction
        public static int overlay_window_narrow_width_fraction = 2131100747; // @dimen/overlay_window_narrow_width_fraction
        public static int overlay_window_quick_options_height_fraction = 2131100748; // @dimen/overlay_window_quick_options_height_fraction
        public static int overlay_window_quick_options_max_width = 2131100749; // @dimen/overlay_window_quick_options_max_width
        public static int overlay_window_quick_options_width_fraction = 2131100750; // @dimen/overlay_window_quick_options_width_fraction
        public static int overlay_window_standard_height_fraction = 2131100751; // @dimen/overlay_window_standard_height_fraction
        public static int overlay_window_standard_max_width = 2131100752; // @dimen/overlay_window_standard_max_width
        public static int overlay_window_standard_width_fraction = 2131100753; // @dimen/overlay_window_standard_width_fraction
        public static int overlay_window_wide_height_fraction = 2131100754; // @dimen/overlay_window_wide_height_fraction
        public static int overlay_window_wide_width_fraction = 2131100755; // @dimen/overlay_window_wide_width_fraction

        // Game panes / metadata
        public static int pane_media_card_corner_radius = 2131100756; // @dimen/pane_media_card_corner_radius
        public static int pane_metadata_corner_radius = 2131100757; // @dimen/pane_metadata_corner_radius
        public static int pane_metadata_padding = 2131100758; // @dimen/pane_metadata_padding

        // Platform browser
        public static int platform_browser_card_content_padding_horizontal = 2131100759; // @dimen/platform_browser_card_content_padding_horizontal
        public static int platform_browser_card_content_padding_vertical = 2131100760; // @dimen/platform_browser_card_content_padding_vertical
        public static int platform_browser_info_row_spacing = 2131100761; // @dimen/platform_browser_info_row_spacing
        public static int platform_browser_last_played_card_padding = 2131100762; // @dimen/platform_browser_last_played_card_padding
        public static int platform_browser_last_played_card_width = 2131100763; // @dimen/platform_browser_last_played_card_width
        public static int platform_browser_last_played_cover_corner_radius = 2131100764; // @dimen/platform_browser_last_played_cover_corner_radius
        public static int platform_browser_last_played_cover_height = 2131100765; // @dimen/platform_browser_last_played_cover_height
        public static int platform_browser_last_played_cover_width = 2131100766; // @dimen/platform_browser_last_played_cover_width
        public static int platform_browser_last_played_info_spacing = 2131100767; // @dimen/platform_browser_last_played_info_spacing
        public static int platform_browser_last_played_play_icon_size = 2131100768; // @dimen/platform_browser_last_played_play_icon_size
        public static int platform_browser_last_played_play_triangle_height = 2131100769; // @dimen/platform_browser_last_played_play_triangle_height
        public static int platform_browser_last_played_spacing = 2131100770; // @dimen/platform_browser_last_played_spacing
        public static int platform_browser_last_played_timestamp_row_height = 2131100771; // @dimen/platform_browser_last_played_timestamp_row_height
        public static int platform_browser_last_played_title_line_height = 2131100772; // @dimen/platform_browser_last_played_title_line_height
        public static int platform_browser_logo_expanded_max_height = 2131100773; // @dimen/platform_browser_logo_expanded_max_height
        public static int platform_browser_logo_expanded_max_width = 2131100774; // @dimen/platform_browser_logo_expanded_max_width
        public static int platform_browser_logo_max_height = 2131100775; // @dimen/platform_browser_logo_max_height
        public static int platform_browser_logo_max_width = 2131100776; // @dimen/platform_browser_logo_max_width
        public static int platform_browser_preview_area_height = 2131100777; // @dimen/platform_browser_preview_area_height
        public static int platform_browser_preview_card_width = 2131100778; // @dimen/platform_browser_preview_card_width
        public static int platform_browser_preview_content_spacing = 2131100779; // @dimen/platform_browser_preview_content_spacing
        public static int platform_browser_preview_top_spacing = 2131100780; // @dimen/platform_browser_preview_top_spacing
        public static int platform_browser_random_button_padding_horizontal = 2131100781; // @dimen/platform_browser_random_button_padding_horizontal
        public static int platform_browser_random_button_padding_vertical = 2131100782; // @dimen/platform_browser_random_button_padding_vertical
        public static int platform_browser_settings_popup_corner_radius = 2131100783; // @dimen/platform_browser_settings_popup_corner_radius
        public static int platform_browser_settings_popup_padding = 2131100784; // @dimen/platform_browser_settings_popup_padding
        public static int platform_browser_slot_reel_row_height = 2131100785; // @dimen/platform_browser_slot_reel_row_height
        public static int platform_browser_title_icon_max_size = 2131100786; // @dimen/platform_browser_title_icon_max_size
        public static int platform_browser_title_icon_min_size = 2131100787; // @dimen/platform_browser_title_icon_min_size
        public static int platform_browser_title_icon_spacing = 2131100788; // @dimen/platform_browser_title_icon_spacing

        // Game options sheet and its dialogs
        public static int game_options_action_chip_inset = 2131099901; // @dimen/game_options_action_chip_inset
        public static int game_options_badge_icon_size = 2131099902; // @dimen/game_options_badge_icon_size
        public static int game_options_badge_padding = 2131099903; // @dimen/game_options_badge_padding
        public static int game_options_badge_size = 2131099904; // @dimen/game_options_badge_size
        public static int game_options_border_width = 2131099905; // @dimen/game_options_border_width
        public static int game_options_border_width_thick = 2131099906; // @dimen/game_options_border_width_thick
        public static int game_options_border_width_thin = 2131099907; // @dimen/game_options_border_width_thin
        public static int game_options_card_elevation_default = 2131099908; // @dimen/game_options_card_elevation_default
        public static int game_options_card_elevation_selected = 2131099909; // @dimen/game_options_card_elevation_selected
        public static int game_options_chip_padding_horizontal = 2131099910; // @dimen/game_options_chip_padding_horizontal
        public static int game_options_chip_padding_vertical = 2131099911; // @dimen/game_options_chip_padding_vertical
        public static int game_options_collections_dropdown_max_height = 2131099912; // @dimen/game_options_collections_dropdown_max_height
        public static int game_options_confirm_dialog_button_gap = 2131099913; // @dimen/game_options_confirm_dialog_button_gap
        public static int game_options_confirm_dialog_buttons_spacing = 2131099914; // @dimen/game_options_confirm_dialog_buttons_spacing
        public static int game_options_confirm_dialog_padding_horizontal = 2131099915; // @dimen/game_options_confirm_dialog_padding_horizontal
        public static int game_options_confirm_dialog_padding_vertical = 2131099916; // @dimen/game_options_confirm_dialog_padding_vertical
        public static int game_options_confirm_dialog_title_spacing = 2131099917; // @dimen/game_options_confirm_dialog_title_spacing
        public static int game_options_confirm_dialog_width = 2131099918; // @dimen/game_options_confirm_dialog_width
        public static int game_options_content_padding_horizontal = 2131099919; // @dimen/game_options_content_padding_horizontal
        public static int game_options_content_padding_vertical = 2131099920; // @dimen/game_options_content_padding_vertical
        public static int game_options_corner_radius_md = 2131099921; // @dimen/game_options_corner_radius_md
        public static int game_options_corner_radius_sm = 2131099922; // @dimen/game_options_corner_radius_sm
        public static int game_options_corner_radius_xs = 2131099923; // @dimen/game_options_corner_radius_xs
        public static int game_options_cover_aspect_probe_size = 2131099924; // @dimen/game_options_cover_aspect_probe_size
        public static int game_options_cover_grid_item_max_height = 2131099925; // @dimen/game_options_cover_grid_item_max_height
        public static int game_options_dialog_elevation = 2131099926; // @dimen/game_options_dialog_elevation
        public static int game_options_edit_field_bring_into_view_bottom = 2131099927; // @dimen/game_options_edit_field_bring_into_view_bottom
        public static int game_options_edit_field_bring_into_view_top = 2131099928; // @dimen/game_options_edit_field_bring_into_view_top
        public static int game_options_emulator_trigger_horizontal_padding = 2131099929; // @dimen/game_options_emulator_trigger_horizontal_padding
        public static int game_options_emulator_trigger_icon_spacing = 2131099930; // @dimen/game_options_emulator_trigger_icon_spacing
        public static int game_options_flip_lift_y = 2131099931; // @dimen/game_options_flip_lift_y
        public static int game_options_fullscreen_hint_padding_top = 2131099932; // @dimen/game_options_fullscreen_hint_padding_top
        public static int game_options_fullscreen_image_width_ratio = 2131099933; // @dimen/game_options_fullscreen_image_width_ratio
        public static int game_options_fullscreen_padding_bottom = 2131099934; // @dimen/game_options_fullscreen_padding_bottom
        public static int game_options_fullscreen_padding_top = 2131099935; // @dimen/game_options_fullscreen_padding_top
        public static int game_options_icon_button_size = 2131099936; // @dimen/game_options_icon_button_size
        public static int game_options_icon_button_touch_target = 2131099937; // @dimen/game_options_icon_button_touch_target
        public static int game_options_icon_size_3xl = 2131099938; // @dimen/game_options_icon_size_3xl
        public static int game_options_icon_size_lg = 2131099939; // @dimen/game_options_icon_size_lg
        public static int game_options_icon_size_md = 2131099940; // @dimen/game_options_icon_size_md
        public static int game_options_icon_size_sm = 2131099941; // @dimen/game_options_icon_size_sm
        public static int game_options_icon_size_xl = 2131099942; // @dimen/game_options_icon_size_xl
        public static int game_options_icon_size_xs = 2131099943; // @dimen/game_options_icon_size_xs
        public static int game_options_icon_size_xxl = 2131099944; // @dimen/game_options_icon_size_xxl
        public static int game_options_info_cover_aspect_ratio = 2131099945; // @dimen/game_options_info_cover_aspect_ratio
        public static int game_options_info_cover_width_ratio = 2131099946; // @dimen/game_options_info_cover_width_ratio
        public static int game_options_inline_search_height = 2131099947; // @dimen/game_options_inline_search_height
        public static int game_options_inline_search_icon_size = 2131099948; // @dimen/game_options_inline_search_icon_size
        public static int game_options_inline_search_padding_horizontal = 2131099949; // @dimen/game_options_inline_search_padding_horizontal
        public static int game_options_inline_search_padding_vertical = 2131099950; // @dimen/game_options_inline_search_padding_vertical
        public static int game_options_media_aspect_ratio_cover = 2131099951; // @dimen/game_options_media_aspect_ratio_cover
        public static int game_options_media_aspect_ratio_logo = 2131099952; // @dimen/game_options_media_aspect_ratio_logo
        public static int game_options_media_aspect_ratio_wide = 2131099953; // @dimen/game_options_media_aspect_ratio_wide
        public static int game_options_media_bottom_padding = 2131099954; // @dimen/game_options_media_bottom_padding
        public static int game_options_media_edit_bottom_padding = 2131099955; // @dimen/game_options_media_edit_bottom_padding
        public static int game_options_placeholder_title_padding = 2131099956; // @dimen/game_options_placeholder_title_padding
        public static int game_options_progress_size_lg = 2131099957; // @dimen/game_options_progress_size_lg
        public static int game_options_progress_size_md = 2131099958; // @dimen/game_options_progress_size_md
        public static int game_options_progress_size_sm = 2131099959; // @dimen/game_options_progress_size_sm
        public static int game_options_quick_action_button_size = 2131099960; // @dimen/game_options_quick_action_button_size
        public static int game_options_quick_action_focus_ring_gap = 2131099961; // @dimen/game_options_quick_action_focus_ring_gap
        public static int game_options_section_padding = 2131099962; // @dimen/game_options_section_padding
        public static int game_options_spacing_sm = 2131099963; // @dimen/game_options_spacing_sm
        public static int game_options_spacing_xs = 2131099964; // @dimen/game_options_spacing_xs
        public static int game_options_spacing_xxs = 2131099965; // @dimen/game_options_spacing_xxs
        public static int game_options_surface_elevation = 2131099966; // @dimen/game_options_surface_elevation
        public static int game_options_tab_padding_horizontal = 2131099967; // @dimen/game_options_tab_padding_horizontal
        public static int game_options_tab_padding_horizontal_compact = 2131099968; // @dimen/game_options_tab_padding_horizontal_compact
        public static int game_options_tab_padding_vertical = 2131099969; // @dimen/game_options_tab_padding_vertical
        public static int game_options_video_play_icon_size = 2131099970; // @dimen/game_options_video_play_icon_size
        public static int game_platform_swipe_threshold = 2131099971; // @dimen/game_platform_swipe_threshold
        public static int game_title_favorite_fallback_size = 2131099972; // @dimen/game_title_favorite_fallback_size

        // Gamepad dropdown / slider
        public static int gamepad_dropdown_absolute_max_width = 2131099973; // @dimen/gamepad_dropdown_absolute_max_width
        public static int gamepad_dropdown_anchor_gap = 2131099974; // @dimen/gamepad_dropdown_anchor_gap
        public static int gamepad_dropdown_base_max_height = 2131099975; // @dimen/gamepad_dropdown_base_max_height
        public static int gamepad_dropdown_bring_into_view_extra_padding = 2131099976; // @dimen/gamepad_dropdown_bring_into_view_extra_padding
        public static int gamepad_dropdown_compact_leading_content_width_bonus = 2131099977; // @dimen/gamepad_dropdown_compact_leading_content_width_bonus
        public static int gamepad_dropdown_compact_long_width_bonus = 2131099978; // @dimen/gamepad_dropdown_compact_long_width_bonus
        public static int gamepad_dropdown_compact_medium_width_bonus = 2131099979; // @dimen/gamepad_dropdown_compact_medium_width_bonus
        public static int gamepad_dropdown_item_content_spacing = 2131099980; // @dimen/gamepad_dropdown_item_content_spacing
        public static int gamepad_dropdown_item_spacing_compact = 2131099981; // @dimen/gamepad_dropdown_item_spacing_compact
        public static int gamepad_dropdown_leading_content_width_bonus = 2131099982; // @dimen/gamepad_dropdown_leading_content_width_bonus
        public static int gamepad_dropdown_legacy_item_inner_padding_horizontal = 2131099983; // @dimen/gamepad_dropdown_legacy_item_inner_padding_horizontal
        public static int gamepad_dropdown_legacy_item_inner_padding_vertical = 2131099984; // @dimen/gamepad_dropdown_legacy_item_inner_padding_vertical
        public static int gamepad_dropdown_long_width_bonus = 2131099985; // @dimen/gamepad_dropdown_long_width_bonus
        public static int gamepad_dropdown_medium_width_bonus = 2131099986; // @dimen/gamepad_dropdown_medium_width_bonus
        public static int gamepad_dropdown_screen_edge_padding = 2131099987; // @dimen/gamepad_dropdown_screen_edge_padding
        public static int gamepad_slider_focus_ring_gap = 2131099988; // @dimen/gamepad_slider_focus_ring_gap
        public static int gamepad_slider_thumb_border_width = 2131099989; // @dimen/gamepad_slider_thumb_border_width
        public static int gamepad_slider_thumb_core_size = 2131099990; // @dimen/gamepad_slider_thumb_core_size
        public static int gamepad_slider_thumb_core_size_compact = 2131099991; // @dimen/gamepad_slider_thumb_core_size_compact
        public static int gamepad_slider_thumb_focus_shadow_elevation = 2131099992; // @dimen/gamepad_slider_thumb_focus_shadow_elevation
        public static int gamepad_slider_thumb_focus_size = 2131099993; // @dimen/gamepad_slider_thumb_focus_size
        public static int gamepad_slider_thumb_focus_size_compact = 2131099994; // @dimen/gamepad_slider_thumb_focus_size_compact
        public static int gamepad_slider_thumb_shadow_elevation = 2131099995; // @dimen/gamepad_slider_thumb_shadow_elevation
        public static int gamepad_slider_thumb_size = 2131099996; // @dimen/gamepad_slider_thumb_size
        public static int gamepad_slider_thumb_size_compact = 2131099997; // @dimen/gamepad_slider_thumb_size_compact
        public static int gamepad_slider_track_gap = 2131099998; // @dimen/gamepad_slider_track_gap
        public static int gamepad_slider_track_inside_corner = 2131099999; // @dimen/gamepad_slider_track_inside_corner

        // Grid view
        public static int grid_card_title_pill_corner_radius = 2131100000; // @dimen/grid_card_title_pill_corner_radius
        public static int grid_card_title_pill_margin_bottom = 2131100001; // @dimen/grid_card_title_pill_margin_bottom
        public static int grid_card_title_pill_margin_horizontal = 2131100002; // @dimen/grid_card_title_pill_margin_horizontal
        public static int grid_card_title_pill_padding_horizontal = 2131100003; // @dimen/grid_card_title_pill_padding_horizontal
        public static int grid_card_title_pill_padding_vertical = 2131100004; // @dimen/grid_card_title_pill_padding_vertical
        public static int grid_detail_cover_border_width = 2131100005; // @dimen/grid_detail_cover_border_width
        public static int grid_detail_cover_corner_radius = 2131100006; // @dimen/grid_detail_cover_corner_radius
        public static int grid_detail_empty_padding = 2131100007; // @dimen/grid_detail_empty_padding
        public static int grid_detail_empty_text_alpha = 2131100008; // @dimen/grid_detail_empty_text_alpha
        public static int grid_detail_pane_gap = 2131100009; // @dimen/grid_detail_pane_gap
        public static int grid_detail_pane_inner_horizontal_gap = 2131100010; // @dimen/grid_detail_pane_inner_horizontal_gap
        public static int grid_detail_pane_section_button_spacing = 2131100011; // @dimen/grid_detail_pane_section_button_spacing
        public static int grid_detail_pane_section_label_spacing = 2131100012; // @dimen/grid_detail_pane_section_label_spacing
        public static int grid_detail_pane_section_spacing = 2131100013; // @dimen/grid_detail_pane_section_spacing

    }
}
