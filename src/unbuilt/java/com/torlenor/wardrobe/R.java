package com.torlenor.wardrobe;

public final class R {

    private R() {
    }

    public static final class anim {

        public static int no_anim = 0x7f010030;

        public static int permission_dialog_scale_in = 0x7f010031;

        public static int permission_dialog_scale_out = 0x7f010032;

        public static int slide_down = 0x7f010043;

        public static int slide_in_bottom = 0x7f010044;

        public static int slide_in_left = 0x7f010045;

        public static int slide_in_right = 0x7f010046;

        public static int slide_out_bottom = 0x7f010047;

        public static int slide_out_left = 0x7f010048;

        public static int slide_out_right = 0x7f010049;

        public static int slide_up = 0x7f01004a;

        private anim() {
        }
    }


    public static final class array {

        public static int tutorial_answers = 0x7f030000;

        public static int tutorial_questions = 0x7f030001;

        private array() {
        }
    }


    public static final class attr {

        public static int actionCellDescription = 0x7f04000f;

        public static int actionCellShowArrow = 0x7f040010;

        public static int actionCellTitle = 0x7f040011;

        public static int backButtonIcon = 0x7f040051;

        public static int buttonElevation = 0x7f04009c;

        public static int buttonSpacing = 0x7f0400a4;

        public static int contentPaddingEnd = 0x7f040153;

        public static int contentPaddingStart = 0x7f040156;

        public static int customIcon = 0x7f040178;

        public static int dropdownArrowIcon = 0x7f0401ba;

        public static int fabButtonSize = 0x7f0401f5;

        public static int fillWidth = 0x7f040200;

        public static int fitContent = 0x7f040204;

        public static int horizontalSpacing = 0x7f040253;

        public static int leftText = 0x7f0402f1;

        public static int maxLines = 0x7f040346;

        public static int navigationStyle = 0x7f040390;

        public static int rightButton1Icon = 0x7f0403ef;

        public static int rightButton2Icon = 0x7f0403f0;

        public static int rightButton3Icon = 0x7f0403f1;

        public static int rightButtonText = 0x7f0403f2;

        public static int rightButtonTextColor = 0x7f0403f3;

        public static int rightButtonTextSize = 0x7f0403f4;

        public static int rightText = 0x7f0403f5;

        public static int segmentLeftText = 0x7f040408;

        public static int segmentRightText = 0x7f040409;

        public static int segmentSelectedIndex = 0x7f04040a;

        public static int selectedIndex = 0x7f04040d;

        public static int showBackButton = 0x7f040420;

        public static int showDropdownArrow = 0x7f040426;

        public static int showSegmentedControl = 0x7f040429;

        public static int titleText = 0x7f040501;

        public static int titleTextColor = 0x7f040503;

        public static int titleTextSize = 0x7f040505;

        public static int toolbarBackground = 0x7f040508;

        public static int toolbarElevation = 0x7f040509;

        public static int useAppleStyle = 0x7f04053e;

        public static int verticalSpacing = 0x7f040545;

        public static int wardrobeAccentBorder = 0x7f04054d;

        public static int wardrobeAccentFill = 0x7f04054e;

        public static int wardrobeAccentFillForLightContent = 0x7f04054f;

        public static int wardrobeAccentSurface = 0x7f040550;

        public static int wardrobeAccentText = 0x7f040551;

        public static int wardrobeOnAccent = 0x7f040552;

        private attr() {
        }
    }


    public static final class color {

        public static int auth_action_button_text = 0x7f060024;

        public static int auth_danger_text_button_text = 0x7f060025;

        public static int auth_secondary_button_text = 0x7f060026;

        public static int background_color = 0x7f060027;

        public static int background_light = 0x7f06002a;

        public static int bgColor = 0x7f06002d;

        public static int bg_color = 0x7f06002e;

        public static int bg_dark = 0x7f06002f;

        public static int bg_light = 0x7f060030;

        public static int black = 0x7f060031;

        public static int bottomNavSelected = 0x7f060032;

        public static int bottomNavUnselected = 0x7f060033;

        public static int bottom_nav_color = 0x7f060034;

        public static int bottom_nav_selected = 0x7f060035;

        public static int bottom_nav_unselected = 0x7f060036;

        public static int brand_primary = 0x7f060037;

        public static int card_background = 0x7f060042;

        public static int detailText = 0x7f06007b;

        public static int detail_text_dark = 0x7f06007c;

        public static int detail_text_light = 0x7f06007d;

        public static int detail_text_primary = 0x7f06007e;

        public static int divider_color = 0x7f060083;

        public static int error_color = 0x7f060084;

        public static int gray666 = 0x7f060089;

        public static int gray999 = 0x7f06008a;

        public static int grayColor = 0x7f06008b;

        public static int grayE8 = 0x7f06008c;

        public static int gray_666 = 0x7f06008d;

        public static int gray_999 = 0x7f06008e;

        public static int gray_color = 0x7f06008f;

        public static int gray_e8 = 0x7f060090;

        public static int gray_f0 = 0x7f060091;

        public static int hint_text_color = 0x7f060094;

        public static int index_hint_background = 0x7f060095;

        public static int info_text_color = 0x7f060096;

        public static int item_pressed_background = 0x7f060097;

        public static int item_selected_background = 0x7f060098;

        public static int item_selected_pressed_background = 0x7f060099;

        public static int light_gray_bg_color = 0x7f06009a;

        public static int overlay_dark = 0x7f06030d;

        public static int pin_bg_beige = 0x7f060312;

        public static int pin_bg_black = 0x7f060313;

        public static int pin_bg_blue = 0x7f060314;

        public static int pin_bg_gold = 0x7f060315;

        public static int pin_bg_gray = 0x7f060316;

        public static int pin_bg_green = 0x7f060317;

        public static int pin_bg_pink = 0x7f060318;

        public static int pin_bg_purple = 0x7f060319;

        public static int pin_bg_red = 0x7f06031a;

        public static int pin_bg_white = 0x7f06031b;

        public static int primary_button_text_color = 0x7f06031c;

        public static int primary_color = 0x7f06031d;

        public static int primary_color_dark = 0x7f06031e;

        public static int primary_text_color = 0x7f060323;

        public static int primary_text_light = 0x7f060328;

        public static int purple_200 = 0x7f060354;

        public static int purple_500 = 0x7f060355;

        public static int purple_700 = 0x7f060356;

        public static int ripple_color_dark = 0x7f060357;

        public static int ripple_color_light = 0x7f060358;

        public static int secondary_text_color = 0x7f06035b;

        public static int secondary_text_light = 0x7f060360;

        public static int section_header_background = 0x7f060361;

        public static int segment_border_color = 0x7f060362;

        public static int segment_container_background = 0x7f060363;

        public static int segment_selected_background = 0x7f060364;

        public static int segment_selected_text = 0x7f060365;

        public static int segment_unselected_background = 0x7f060366;

        public static int segment_unselected_text = 0x7f060367;

        public static int segmented_button_background = 0x7f060368;

        public static int segmented_button_text_color = 0x7f060369;

        public static int selector_category_text = 0x7f06036a;

        public static int separatorColor = 0x7f06036b;

        public static int separator_dark = 0x7f06036c;

        public static int separator_light = 0x7f06036d;

        public static int success_color = 0x7f06036e;

        public static int tagBg = 0x7f060375;

        public static int tag_bg_dark = 0x7f060376;

        public static int tag_bg_light = 0x7f060377;

        public static int tag_color = 0x7f060378;

        public static int tag_selected_bg_color = 0x7f060379;

        public static int teal_200 = 0x7f06037a;

        public static int teal_700 = 0x7f06037b;

        public static int textColor = 0x7f06037c;

        public static int text_black = 0x7f06037d;

        public static int text_blue = 0x7f06037e;

        public static int text_color = 0x7f06037f;

        public static int text_dark = 0x7f060380;

        public static int text_gray = 0x7f060381;

        public static int text_green = 0x7f060382;

        public static int text_light = 0x7f060383;

        public static int text_orange = 0x7f060384;

        public static int text_pink = 0x7f060385;

        public static int text_primary = 0x7f060386;

        public static int text_purple = 0x7f060387;

        public static int text_red = 0x7f060388;

        public static int text_secondary = 0x7f060389;

        public static int text_sticker_gray = 0x7f06038a;

        public static int text_tertiary = 0x7f06038b;

        public static int text_tool_button_selector = 0x7f06038c;

        public static int text_yellow = 0x7f06038d;

        public static int themeColor = 0x7f06038e;

        public static int theme_color = 0x7f06038f;

        public static int theme_color_30 = 0x7f060390;

        public static int wardrobe_accent = 0x7f0603ab;

        public static int warning_color = 0x7f0603ac;

        public static int white = 0x7f0603ad;

        public static int whiteBg = 0x7f0603ae;

        public static int whiteBg2 = 0x7f0603af;

        public static int white_bg2_dark = 0x7f0603b0;

        public static int white_bg2_light = 0x7f0603b1;

        public static int white_bg_dark = 0x7f0603b2;

        public static int white_bg_light = 0x7f0603b3;

        private color() {
        }
    }


    public static final class dimen {

        public static int activity_horizontal_margin = 0x7f070051;

        public static int activity_vertical_margin = 0x7f070052;

        public static int calendar_cell_margin = 0x7f070054;

        public static int calendar_content_margin = 0x7f070055;

        public static int calendar_day_height = 0x7f070056;

        public static int calendar_day_height_image = 0x7f070057;

        public static int calendar_day_height_image_mode = 0x7f070058;

        public static int calendar_day_height_normal = 0x7f070059;

        public static int calendar_day_status_icon_size = 0x7f07005a;

        public static int calendar_day_status_icon_spacing = 0x7f07005b;

        public static int calendar_day_width = 0x7f07005c;

        public static int calendar_image_corner_radius = 0x7f07005d;

        public static int calendar_image_margin_bottom = 0x7f07005e;

        public static int calendar_image_margin_lr = 0x7f07005f;

        public static int calendar_image_margin_top = 0x7f070060;

        public static int calendar_image_mode_margin = 0x7f070061;

        public static int calendar_image_mode_selection_size = 0x7f070062;

        public static int calendar_image_mode_text_size = 0x7f070063;

        public static int calendar_image_size = 0x7f070064;

        public static int calendar_list_item_spacing = 0x7f070065;

        public static int calendar_log_selection_action_bar_height = 0x7f070066;

        public static int calendar_margin_image = 0x7f070067;

        public static int calendar_margin_normal = 0x7f070068;

        public static int calendar_month_height_image = 0x7f070069;

        public static int calendar_month_height_normal = 0x7f07006a;

        public static int calendar_normal_selection_size = 0x7f07006b;

        public static int calendar_remark_content_spacing_empty = 0x7f07006c;

        public static int calendar_remark_content_spacing_filled = 0x7f07006d;

        public static int calendar_remark_spacing_top = 0x7f07006e;

        public static int calendar_selected_date_info_min_height = 0x7f07006f;

        public static int calendar_selection_size_image = 0x7f070070;

        public static int calendar_selection_size_normal = 0x7f070071;

        public static int calendar_text_size_image = 0x7f070072;

        public static int calendar_text_size_normal = 0x7f070073;

        public static int calendar_weather_trailing_without_actions = 0x7f070074;

        public static int calendar_week_bar_height = 0x7f070075;

        public static int calendar_week_height_image = 0x7f070076;

        public static int calendar_week_height_normal = 0x7f070077;

        public static int card_group_spacing = 0x7f070078;

        public static int dialog_bottom_margin = 0x7f0700b5;

        public static int dialog_list_item_height = 0x7f0700b6;

        public static int dialog_max_height_fallback = 0x7f0700b7;

        public static int dialog_min_height = 0x7f0700b8;

        public static int dialog_top_margin = 0x7f0700b9;

        public static int dp_16 = 0x7f0700bc;

        public static int filter_input_height = 0x7f0700c0;

        public static int grid_item_spacing = 0x7f0700c1;

        public static int grid_spacing_8dp = 0x7f0700c2;

        public static int navigation_bar_height = 0x7f070334;

        public static int segment_button_height = 0x7f070344;

        public static int segment_button_padding = 0x7f070345;

        public static int segment_corner_radius = 0x7f070346;

        public static int tag_button_corner_radius = 0x7f070348;

        public static int tag_button_height = 0x7f070349;

        public static int tag_button_margin = 0x7f07034a;

        public static int tag_button_min_width = 0x7f07034b;

        public static int tag_button_padding_horizontal = 0x7f07034c;

        public static int tag_button_padding_vertical = 0x7f07034d;

        public static int toolbar_height = 0x7f07034e;

        public static int web_import_toolbar_height = 0x7f07036d;

        private dimen() {
        }
    }



    public static final class drawable {
        public static int action_sheet_background_top_only = 0x7f080077;
        public static int background_bottom_sheet_rounded = 0x7f08007a;
        public static int batch_image_add_button_bg = 0x7f08007b;
        public static int batch_image_selected_border = 0x7f08007c;
        public static int bg_about_app_icon = 0x7f08007d;
        public static int bg_attach_action_menu = 0x7f08007e;
        public static int bg_attribute_config_card = 0x7f08007f;
        public static int bg_auth_danger_button = 0x7f080080;
        public static int bg_auth_neutral_button = 0x7f080081;
        public static int bg_auth_primary_button = 0x7f080082;
        public static int bg_auth_secondary_button = 0x7f080083;
        public static int bg_auth_text_danger_button = 0x7f080084;
        public static int bg_batch_option_input = 0x7f080085;
        public static int bg_batch_primary_button = 0x7f080086;
        public static int bg_batch_selected_image = 0x7f080087;
        public static int bg_bottom_sheet_handle = 0x7f080088;
        public static int bg_button_primary = 0x7f080089;
        public static int bg_button_primary_capsule = 0x7f08008a;
        public static int bg_button_reset = 0x7f08008b;
        public static int bg_button_secondary = 0x7f08008c;
        public static int bg_calendar_remark_editor_input = 0x7f08008d;
        public static int bg_calendar_wardrobe_border = 0x7f08008e;
        public static int bg_card = 0x7f08008f;
        public static int bg_circle_white = 0x7f080090;
        public static int bg_color_dot = 0x7f080091;
        public static int bg_color_picker_result = 0x7f080092;
        public static int bg_current_label = 0x7f080093;
        public static int bg_edit_text = 0x7f080094;
        public static int bg_extra_image_tile = 0x7f080095;
        public static int bg_filter_input = 0x7f080096;
        public static int bg_filter_manage_entry = 0x7f080097;
        public static int bg_filter_section_card = 0x7f080098;
        public static int bg_image_action_capsule = 0x7f080099;
        public static int bg_image_placeholder = 0x7f08009a;
        public static int bg_image_rounded = 0x7f08009b;
        public static int bg_input_field = 0x7f08009c;
        public static int bg_item_status_capsule = 0x7f08009d;
        public static int bg_member_badge = 0x7f08009e;
        public static int bg_member_outline_card = 0x7f08009f;
        public static int bg_member_plan_normal = 0x7f0800a0;
        public static int bg_member_plan_selected = 0x7f0800a1;
        public static int bg_member_primary_button = 0x7f0800a2;
        public static int bg_member_promo_corner_badge = 0x7f0800a3;
        public static int bg_member_redeem_input = 0x7f0800a4;
        public static int bg_member_secondary_button = 0x7f0800a5;
        public static int bg_no_color_dot = 0x7f0800a6;
        public static int bg_permission_secondary_button = 0x7f0800a7;
        public static int bg_pin_text_input = 0x7f0800a8;
        public static int bg_privacy_consent_dialog = 0x7f0800a9;
        public static int bg_random_match_corner_badge = 0x7f0800aa;
        public static int bg_random_match_item_box = 0x7f0800ab;
        public static int bg_random_match_token = 0x7f0800ac;
        public static int bg_selected_border = 0x7f0800ad;
        public static int bg_selected_item_border = 0x7f0800ae;
        public static int bg_smart_input_card = 0x7f0800af;
        public static int bg_smart_input_entry = 0x7f0800b0;
        public static int bg_tag_button = 0x7f0800b1;
        public static int bg_transparent_rounded_border = 0x7f0800b2;
        public static int bg_weather_editor_section = 0x7f0800b3;
        public static int bg_weather_fetch_button = 0x7f0800b4;
        public static int bg_web_import_address = 0x7f0800b5;
        public static int bg_web_import_primary_button = 0x7f0800b6;
        public static int bg_white_rounded_border = 0x7f0800b7;
        public static int bgcolor_dialog_rounded_top = 0x7f0800b8;
        public static int bottom_sheet_background = 0x7f0800b9;
        public static int btn_primary_small = 0x7f0800be;
        public static int button_outline_background = 0x7f0800c3;
        public static int calendar_data_indicator = 0x7f0800c4;
        public static int calendar_day_background = 0x7f0800c5;
        public static int calendar_day_image_mode_background = 0x7f0800c6;
        public static int calendar_has_log_bg = 0x7f0800c7;
        public static int calendar_selected_bg = 0x7f0800c8;
        public static int calendar_selected_bg_small = 0x7f0800c9;
        public static int canvas_background = 0x7f0800ca;
        public static int card_background = 0x7f0800cb;
        public static int card_background_bottom = 0x7f0800cc;
        public static int card_background_info = 0x7f0800cd;
        public static int card_background_middle = 0x7f0800ce;
        public static int card_background_top = 0x7f0800cf;
        public static int card_ripple = 0x7f0800d0;
        public static int card_ripple_bottom = 0x7f0800d1;
        public static int card_ripple_middle = 0x7f0800d2;
        public static int card_ripple_top = 0x7f0800d3;
        public static int circle_remove_background = 0x7f0800d4;
        public static int color_circle_background = 0x7f0800d5;
        public static int color_circle_bg = 0x7f0800d6;
        public static int date_tag_background = 0x7f0800ed;
        public static int edit_text_rounded_border = 0x7f0800f3;
        public static int edittext_background = 0x7f0800f4;
        public static int gradient_bottom_to_top = 0x7f0800f7;
        public static int header_background = 0x7f0800f8;
        public static int ic_add = 0x7f0800f9;
        public static int ic_add_new_btn = 0x7f0800fa;
        public static int ic_album = 0x7f0800fb;
        public static int ic_archive_box = 0x7f0800fc;
        public static int ic_arrow_down = 0x7f0800fe;
        public static int ic_arrow_down_2 = 0x7f0800ff;
        public static int ic_arrow_right = 0x7f080100;
        public static int ic_arrow_right2 = 0x7f080101;
        public static int ic_attribute_configured = 0x7f080102;
        public static int ic_attribute_settings = 0x7f080103;
        public static int ic_attribute_show_all = 0x7f080104;
        public static int ic_auth_password_hidden = 0x7f080105;
        public static int ic_auth_password_visible = 0x7f080106;
        public static int ic_background = 0x7f080107;
        public static int ic_brush_negative_selector = 0x7f080108;
        public static int ic_brush_positive_selector = 0x7f080109;
        public static int ic_calendar_action_item = 0x7f08010a;
        public static int ic_calendar_action_match = 0x7f08010b;
        public static int ic_calendar_action_photo = 0x7f08010c;
        public static int ic_calendar_action_weather = 0x7f08010d;
        public static int ic_calendar_bookmark = 0x7f08010e;
        public static int ic_calendar_grid_mode = 0x7f08010f;
        public static int ic_calendar_image_mode = 0x7f080110;
        public static int ic_calendar_log_grid_2x2 = 0x7f080111;
        public static int ic_calendar_log_grid_3x3 = 0x7f080112;
        public static int ic_calendar_view_month = 0x7f080113;
        public static int ic_calendar_view_week = 0x7f080114;
        public static int ic_camera_alt = 0x7f08011b;
        public static int ic_check = 0x7f08011c;
        public static int ic_check_circle = 0x7f08011d;
        public static int ic_checkbox_selected = 0x7f08011e;
        public static int ic_checkbox_unselected = 0x7f08011f;
        public static int ic_checked = 0x7f080120;
        public static int ic_checkmark = 0x7f080121;
        public static int ic_chevron_right = 0x7f080122;
        public static int ic_circle = 0x7f080123;
        public static int ic_close = 0x7f080126;
        public static int ic_close_circle = 0x7f080127;
        public static int ic_cloud_off = 0x7f080128;
        public static int ic_collections = 0x7f080129;
        public static int ic_color_check = 0x7f08012a;
        public static int ic_delete = 0x7f08012b;
        public static int ic_display_settings = 0x7f08012c;
        public static int ic_drag_handle = 0x7f08012d;
        public static int ic_edit = 0x7f08012e;
        public static int ic_edit_image = 0x7f08012f;
        public static int ic_eraser_selector = 0x7f080130;
        public static int ic_excel_import_circle_outline = 0x7f080131;
        public static int ic_eyedropper = 0x7f080132;
        public static int ic_filter = 0x7f080133;
        public static int ic_grid = 0x7f080134;
        public static int ic_grid_density_one = 0x7f080135;
        public static int ic_grid_density_three = 0x7f080136;
        public static int ic_home = 0x7f080137;
        public static int ic_home_empty_wardrobe = 0x7f080138;
        public static int ic_home_wear_increment = 0x7f080139;
        public static int ic_image = 0x7f08013a;
        public static int ic_img_close = 0x7f08013b;
        public static int ic_img_lost = 0x7f08013c;
        public static int ic_info = 0x7f08013d;
        public static int ic_item_empty = 0x7f08013e;
        public static int ic_item_move_copy = 0x7f08013f;
        public static int ic_item_selected = 0x7f080140;
        public static int ic_item_selected_ios = 0x7f080141;
        public static int ic_item_unselected = 0x7f080142;
        public static int ic_item_unselected_ios = 0x7f080143;
        public static int ic_items = 0x7f080144;
        public static int ic_list_checks = 0x7f080146;
        public static int ic_magic_wand_selector = 0x7f08014a;
        public static int ic_match_action_pin = 0x7f08014b;
        public static int ic_match_action_random = 0x7f08014c;
        public static int ic_match_action_tags = 0x7f08014d;
        public static int ic_match_empty = 0x7f08014e;
        public static int ic_match_empty_outfit = 0x7f08014f;
        public static int ic_microphone = 0x7f080150;
        public static int ic_microphone_filled = 0x7f080151;
        public static int ic_more = 0x7f080152;
        public static int ic_more2 = 0x7f080153;
        public static int ic_more_circle = 0x7f080154;
        public static int ic_more_vert = 0x7f080155;
        public static int ic_nav_back = 0x7f08015a;
        public static int ic_nav_close = 0x7f08015b;
        public static int ic_occasion_empty = 0x7f08015c;
        public static int ic_option_copy_plus = 0x7f08015d;
        public static int ic_option_square_plus = 0x7f08015e;
        public static int ic_overview = 0x7f08015f;
        public static int ic_pin_layer_back = 0x7f080160;
        public static int ic_pin_layer_down = 0x7f080161;
        public static int ic_pin_layer_front = 0x7f080162;
        public static int ic_pin_layer_original = 0x7f080163;
        public static int ic_pin_layer_up = 0x7f080164;
        public static int ic_placeholder = 0x7f080165;
        public static int ic_profile_about = 0x7f080166;
        public static int ic_profile_backup = 0x7f080167;
        public static int ic_profile_body_data = 0x7f080168;
        public static int ic_profile_bottom_navigation = 0x7f080169;
        public static int ic_profile_currency = 0x7f08016a;
        public static int ic_profile_excel_import = 0x7f08016b;
        public static int ic_profile_export_items = 0x7f08016c;
        public static int ic_profile_language = 0x7f08016d;
        public static int ic_profile_member = 0x7f08016e;
        public static int ic_profile_more_settings = 0x7f08016f;
        public static int ic_profile_options_management = 0x7f080170;
        public static int ic_profile_recycle_bin = 0x7f080171;
        public static int ic_profile_restore_data = 0x7f080172;
        public static int ic_profile_season = 0x7f080173;
        public static int ic_profile_size_detail = 0x7f080174;
        public static int ic_profile_statistics = 0x7f080175;
        public static int ic_profile_theme_color = 0x7f080176;
        public static int ic_profile_tutorial = 0x7f080177;
        public static int ic_profile_wardrobe_management = 0x7f080178;
        public static int ic_radio_button_selected = 0x7f080179;
        public static int ic_radio_button_unchecked = 0x7f08017a;
        public static int ic_radio_button_unselected = 0x7f08017b;
        public static int ic_rating_clear = 0x7f08017c;
        public static int ic_redo = 0x7f08017d;
        public static int ic_refresh = 0x7f08017e;
        public static int ic_remark_images_done = 0x7f08017f;
        public static int ic_restore = 0x7f080181;
        public static int ic_right_arrow = 0x7f080182;
        public static int ic_save = 0x7f080183;
        public static int ic_search = 0x7f080184;
        public static int ic_settings = 0x7f080186;
        public static int ic_sort = 0x7f080187;
        public static int ic_sort_order = 0x7f080188;
        public static int ic_sparkles = 0x7f080189;
        public static int ic_square_pen = 0x7f08018a;
        public static int ic_statistics = 0x7f08018b;
        public static int ic_sticker_delete = 0x7f08018c;
        public static int ic_sticker_rotate = 0x7f08018d;
        public static int ic_sticker_scale = 0x7f08018e;
        public static int ic_tab_calendar = 0x7f08018f;
        public static int ic_tab_match = 0x7f080190;
        public static int ic_tabbar_ios_calendar_normal = 0x7f080191;
        public static int ic_tabbar_ios_calendar_selected = 0x7f080192;
        public static int ic_tabbar_ios_inspiration_normal = 0x7f080193;
        public static int ic_tabbar_ios_inspiration_selected = 0x7f080194;
        public static int ic_tabbar_ios_match_normal = 0x7f080195;
        public static int ic_tabbar_ios_match_selected = 0x7f080196;
        public static int ic_tabbar_ios_mine_normal = 0x7f080197;
        public static int ic_tabbar_ios_mine_selected = 0x7f080198;
        public static int ic_tabbar_ios_wardrobe_normal = 0x7f080199;
        public static int ic_tabbar_ios_wardrobe_selected = 0x7f08019a;
        public static int ic_text = 0x7f08019b;
        public static int ic_text_align_center = 0x7f08019c;
        public static int ic_text_align_left = 0x7f08019d;
        public static int ic_text_align_right = 0x7f08019e;
        public static int ic_text_background = 0x7f08019f;
        public static int ic_text_border = 0x7f0801a0;
        public static int ic_text_color = 0x7f0801a1;
        public static int ic_toolbar_delete = 0x7f0801a2;
        public static int ic_trashbin = 0x7f0801a3;
        public static int ic_try_on_bottom = 0x7f0801a4;
        public static int ic_try_on_dress = 0x7f0801a5;
        public static int ic_try_on_person = 0x7f0801a6;
        public static int ic_try_on_preview_download = 0x7f0801a7;
        public static int ic_try_on_preview_share = 0x7f0801a8;
        public static int ic_try_on_result = 0x7f0801a9;
        public static int ic_try_on_top = 0x7f0801aa;
        public static int ic_tutorial_chevron = 0x7f0801ab;
        public static int ic_unchecked = 0x7f0801ac;
        public static int ic_undo = 0x7f0801ad;
        public static int ic_view_mode = 0x7f0801ae;
        public static int ic_wardrobe_item = 0x7f0801af;
        public static int ic_weather_cloudy = 0x7f0801b0;
        public static int ic_weather_overcast = 0x7f0801b1;
        public static int ic_weather_rain = 0x7f0801b2;
        public static int ic_weather_snow = 0x7f0801b3;
        public static int ic_weather_storm = 0x7f0801b4;
        public static int ic_weather_sunny = 0x7f0801b5;
        public static int ic_weather_thermometer = 0x7f0801b6;
        public static int ic_weather_thermometer_sun = 0x7f0801b7;
        public static int ic_weather_wind = 0x7f0801b8;
        public static int image_corner_background = 0x7f0801b9;
        public static int index_hint_background = 0x7f0801ba;
        public static int inset_auth_agreement_checked = 0x7f0801bb;
        public static int inset_auth_agreement_unchecked = 0x7f0801bc;
        public static int item_normal_background = 0x7f0801bd;
        public static int item_selected_background = 0x7f0801be;
        public static int match_bg_01 = 0x7f0801cb;
        public static int match_bg_02 = 0x7f0801cc;
        public static int match_bg_03 = 0x7f0801cd;
        public static int match_bg_04 = 0x7f0801ce;
        public static int match_bg_05 = 0x7f0801cf;
        public static int match_bg_06 = 0x7f0801d0;
        public static int match_bg_07 = 0x7f0801d1;
        public static int profile_header_background = 0x7f080214;
        public static int remark_image_border = 0x7f080253;
        public static int rounded_corner_16dp = 0x7f080255;
        public static int rounded_corner_18dp = 0x7f080256;
        public static int search_background = 0x7f080257;
        public static int segment_container_background = 0x7f080258;
        public static int segment_left_background = 0x7f080259;
        public static int segment_right_background = 0x7f08025a;
        public static int segmented_button_background = 0x7f08025b;
        public static int segmented_button_left_background = 0x7f08025c;
        public static int segmented_button_right_background = 0x7f08025d;
        public static int selector_auth_agreement_check = 0x7f08025e;
        public static int selector_auth_password_toggle = 0x7f08025f;
        public static int selector_button_outline = 0x7f080260;
        public static int selector_button_primary = 0x7f080261;
        public static int selector_button_secondary = 0x7f080262;
        public static int selector_category_filter = 0x7f080263;
        public static int selector_category_normal = 0x7f080264;
        public static int selector_category_selected = 0x7f080265;
        public static int selector_tool_button = 0x7f080266;
        public static int settings_item_background = 0x7f080267;
        public static int shape_bottom_sheet_indicator = 0x7f080268;
        public static int shape_circle_color_item = 0x7f080269;
        public static int shape_image_placeholder = 0x7f08026a;
        public static int shape_square_color_item = 0x7f08026b;
        public static int shape_tag_background = 0x7f08026c;
        public static int size_tag_selected_background = 0x7f08026d;
        public static int statistics_card_background = 0x7f08026e;
        public static int statistics_card_ripple = 0x7f08026f;
        public static int sticker_border = 0x7f080270;
        public static int sticker_border_selected = 0x7f080271;
        public static int tag_bg_rounded = 0x7f080272;
        public static int try_on_placeholder_background = 0x7f080276;

        private drawable() {}
    }

    public static final class id {
        public static int account_info_container = 0x7f090031;
        public static int action_add_item_to_item_container = 0x7f090035;
        public static int action_bar = 0x7f090036;
        public static int action_brand_statistics_to_statistics_result = 0x7f09003d;
        public static int action_calendar_to_item_container = 0x7f09003e;
        public static int action_calendar_to_match_container = 0x7f09003f;
        public static int action_category_detail_to_item_container = 0x7f090040;
        public static int action_category_detail_to_item_overview = 0x7f090041;
        public static int action_category_detail_to_subcategory_management = 0x7f090042;
        public static int action_category_detail_to_web_product_import = 0x7f090043;
        public static int action_category_management_to_subcategory_management = 0x7f090044;
        public static int action_category_statistics_to_statistics_result = 0x7f090045;
        public static int action_category_statistics_to_subcategory_statistics = 0x7f090046;
        public static int action_color_management_to_color_edit = 0x7f090047;
        public static int action_color_statistics_to_statistics_result = 0x7f090048;
        public static int action_container = 0x7f090049;
        public static int action_display_settings = 0x7f09004b;
        public static int action_inspiration_detail_to_item_container = 0x7f09004e;
        public static int action_inspiration_detail_to_match_container = 0x7f09004f;
        public static int action_inspiration_detail_to_related_items = 0x7f090050;
        public static int action_inspiration_detail_to_related_matches = 0x7f090051;
        public static int action_inspiration_overview_to_inspiration_container = 0x7f090052;
        public static int action_inspiration_overview_to_inspiration_detail = 0x7f090053;
        public static int action_inspiration_to_inspiration_container = 0x7f090054;
        public static int action_inspiration_to_inspiration_detail = 0x7f090055;
        public static int action_inspiration_to_inspiration_overview = 0x7f090056;
        public static int action_item_container_to_item_image_manager = 0x7f090057;
        public static int action_item_container_to_match_container = 0x7f090058;
        public static int action_item_container_to_related_matches = 0x7f090059;
        public static int action_item_detail_to_wardrobe = 0x7f09005a;
        public static int action_item_overview_to_batch_item_edit = 0x7f09005b;
        public static int action_item_overview_to_item_container = 0x7f09005c;
        public static int action_layout_card = 0x7f09005d;
        public static int action_layout_double = 0x7f09005e;
        public static int action_layout_single = 0x7f09005f;
        public static int action_location_management_to_location_management = 0x7f090060;
        public static int action_location_statistics_to_statistics_result = 0x7f090061;
        public static int action_manage_category = 0x7f090062;
        public static int action_manage_occasion = 0x7f090063;
        public static int action_match_container_to_item_container = 0x7f090064;
        public static int action_match_container_to_related_items = 0x7f090065;
        public static int action_match_overview_to_match_container = 0x7f090066;
        public static int action_match_overview_to_wardrobe_search = 0x7f090067;
        public static int action_match_to_match_container = 0x7f090068;
        public static int action_match_to_match_overview = 0x7f090069;
        public static int action_match_to_occasion_management = 0x7f09006a;
        public static int action_match_to_wardrobe_search = 0x7f09006b;
        public static int action_more = 0x7f090071;
        public static int action_move_to_category = 0x7f090072;
        public static int action_move_to_wardrobe = 0x7f090073;
        public static int action_options_management_to_brand_management = 0x7f090074;
        public static int action_options_management_to_category_management = 0x7f090075;
        public static int action_options_management_to_color_management = 0x7f090076;
        public static int action_options_management_to_location_management = 0x7f090077;
        public static int action_options_management_to_occasion_management = 0x7f090078;
        public static int action_options_management_to_size_type_management = 0x7f090079;
        public static int action_options_management_to_tag_type_management = 0x7f09007a;
        public static int action_price_statistics_to_statistics_result = 0x7f09007b;
        public static int action_profile_to_body_data = 0x7f09007c;
        public static int action_profile_to_bottom_navigation_settings = 0x7f09007d;
        public static int action_profile_to_item_export = 0x7f09007e;
        public static int action_profile_to_options_management = 0x7f09007f;
        public static int action_profile_to_recycle_bin = 0x7f090080;
        public static int action_profile_to_settings = 0x7f090081;
        public static int action_profile_to_size_detail_management = 0x7f090082;
        public static int action_profile_to_statistics_overview = 0x7f090083;
        public static int action_profile_to_wardrobe_management = 0x7f090084;
        public static int action_purchase_date_statistics_to_statistics_result = 0x7f090085;
        public static int action_range_statistics_to_statistics_result = 0x7f090086;
        public static int action_rating_statistics_to_statistics_result = 0x7f090087;
        public static int action_recycle_bin_to_item_container = 0x7f090088;
        public static int action_related_items_to_item_container = 0x7f090089;
        public static int action_related_matches_to_match_detail = 0x7f09008a;
        public static int action_save = 0x7f09008b;
        public static int action_season_statistics_to_statistics_result = 0x7f09008c;
        public static int action_size_detail_category_config_to_edit = 0x7f09008d;
        public static int action_size_detail_config_edit_to_picker = 0x7f09008e;
        public static int action_size_detail_management_to_category_config = 0x7f09008f;
        public static int action_size_detail_management_to_definition_management = 0x7f090090;
        public static int action_size_details_editor_to_picker = 0x7f090091;
        public static int action_size_statistics_to_statistics_result = 0x7f090092;
        public static int action_size_type_management_to_size_management = 0x7f090093;
        public static int action_size_type_statistics_to_size_statistics = 0x7f090094;
        public static int action_size_type_statistics_to_statistics_result = 0x7f090095;
        public static int action_sort = 0x7f090096;
        public static int action_statistics_chart_container_to_statistics_result = 0x7f090097;
        public static int action_statistics_overview_to_brand_statistics = 0x7f090098;
        public static int action_statistics_overview_to_category_statistics = 0x7f090099;
        public static int action_statistics_overview_to_color_statistics = 0x7f09009a;
        public static int action_statistics_overview_to_location_statistics = 0x7f09009b;
        public static int action_statistics_overview_to_price_statistics = 0x7f09009c;
        public static int mobile_navigation = 0x7f090381;
        public static int model_card = 0x7f090382;
        public static int model_grid = 0x7f090383;
        public static int model_placeholder = 0x7f090384;
        public static int month_view_container = 0x7f09038b;
        public static int month_weekdays_row = 0x7f09038c;
        public static int nav_host_fragment_activity_main = 0x7f0903a8;
        public static int nav_view = 0x7f0903aa;
        public static int navigation_batch_item_edit = 0x7f0903b1;
        public static int navigation_body_data = 0x7f0903b2;
        public static int navigation_bottom_navigation_settings = 0x7f0903b3;
        public static int navigation_brand_management = 0x7f0903b4;
        public static int navigation_brand_statistics = 0x7f0903b5;
        public static int navigation_calendar = 0x7f0903b6;
        public static int navigation_category_detail = 0x7f0903b7;
        public static int navigation_category_management = 0x7f0903b8;
        public static int navigation_category_management_dialog = 0x7f0903b9;
        public static int navigation_category_statistics = 0x7f0903ba;
        public static int navigation_color_edit = 0x7f0903bb;
        public static int navigation_color_management = 0x7f0903bc;
        public static int navigation_color_statistics = 0x7f0903bd;
        public static int navigation_inspiration = 0x7f0903bf;
        public static int navigation_inspiration_collection_management = 0x7f0903c0;
        public static int navigation_inspiration_container = 0x7f0903c1;
        public static int navigation_inspiration_detail = 0x7f0903c2;
        public static int navigation_inspiration_overview = 0x7f0903c3;
        public static int navigation_item_container = 0x7f0903c4;
        public static int navigation_item_detail = 0x7f0903c5;
        public static int navigation_item_export = 0x7f0903c6;
        public static int navigation_item_image_manager = 0x7f0903c7;
        public static int navigation_item_overview = 0x7f0903c8;
        public static int navigation_location_management = 0x7f0903c9;
        public static int navigation_location_statistics = 0x7f0903ca;
        public static int navigation_match = 0x7f0903cb;
        public static int navigation_match_container = 0x7f0903cc;
        public static int navigation_match_overview = 0x7f0903cd;
        public static int navigation_occasion_management = 0x7f0903ce;
        public static int navigation_option_edit = 0x7f0903cf;
        public static int navigation_options_management = 0x7f0903d0;
        public static int navigation_price_statistics = 0x7f0903d1;
        public static int navigation_profile = 0x7f0903d2;
        public static int navigation_purchase_date_statistics = 0x7f0903d3;
        public static int navigation_range_statistics = 0x7f0903d4;
        public static int navigation_rating_statistics = 0x7f0903d5;
        public static int navigation_recycle_bin = 0x7f0903d6;
        public static int navigation_related_items = 0x7f0903d7;
        public static int navigation_related_matches = 0x7f0903d8;
        public static int navigation_season_statistics = 0x7f0903d9;
        public static int navigation_settings = 0x7f0903da;
        public static int navigation_size_detail_category_config = 0x7f0903db;
        public static int navigation_size_detail_config_edit = 0x7f0903dc;
        public static int navigation_size_detail_config_picker = 0x7f0903dd;
        public static int navigation_size_detail_definition_management = 0x7f0903de;
        public static int navigation_size_detail_management = 0x7f0903df;
        public static int navigation_size_details_editor = 0x7f0903e0;
        public static int navigation_size_details_picker = 0x7f0903e1;
        public static int navigation_size_management = 0x7f0903e2;
        public static int navigation_size_statistics = 0x7f0903e3;
        public static int navigation_size_type_management = 0x7f0903e4;
        public static int navigation_size_type_statistics = 0x7f0903e5;
        public static int navigation_statistics_chart_container = 0x7f0903e6;
        public static int navigation_statistics_overview = 0x7f0903e7;
        public static int navigation_statistics_result = 0x7f0903e8;
        public static int navigation_subcategory_management = 0x7f0903e9;
        public static int navigation_subcategory_management_dialog = 0x7f0903ea;
        public static int navigation_subcategory_statistics = 0x7f0903eb;
        public static int navigation_tag_management = 0x7f0903ec;
        public static int navigation_tag_statistics = 0x7f0903ed;
        public static int navigation_tag_type_management = 0x7f0903ee;
        public static int navigation_tag_type_statistics = 0x7f0903ef;
        public static int navigation_wardrobe = 0x7f0903f0;
        public static int navigation_wardrobe_management = 0x7f0903f1;
        public static int navigation_wardrobe_search = 0x7f0903f2;
        public static int navigation_web_product_import = 0x7f0903f3;
        public static int no_data_text = 0x7f0903fb;
        public static int npDay = 0x7f090403;
        public static int npMonth = 0x7f090404;
        public static int npYear = 0x7f090405;
        public static int overlay = 0x7f09041a;
        public static int page_progress = 0x7f09041d;
        public static int password_container = 0x7f090424;
        public static int password_divider = 0x7f090425;
        public static int photoView = 0x7f09042e;
        public static int plan_purchase_container = 0x7f090432;
        public static int preview_container = 0x7f09043a;
        public static int preview_grid = 0x7f09043b;
        public static int preview_grid_image_1 = 0x7f09043c;
        public static int preview_grid_image_2 = 0x7f09043d;
        public static int preview_grid_image_3 = 0x7f09043e;
        public static int preview_grid_image_4 = 0x7f09043f;
        public static int primary = 0x7f090441;
        public static int progressBar = 0x7f090443;
        public static int progress_bar = 0x7f090444;
        public static int progress_bar_backups = 0x7f090445;
        public static int progress_bar_imported_backups = 0x7f090446;
        public static int progress_container = 0x7f090448;
        public static int progress_fetch_weather = 0x7f090449;
        public static int progress_image = 0x7f09044b;
        public static int progress_overlay = 0x7f09044c;
        public static int progress_text = 0x7f09044d;
        public static int question_row = 0x7f09045e;
        public static int recognition_container = 0x7f090461;
        public static int recyclerView = 0x7f090465;
        public static int recyclerViewSortOptions = 0x7f090466;
        public static int recycler_colors = 0x7f090467;
        public static int recycler_view = 0x7f090468;
        public static int remark_card = 0x7f090469;
        public static int remark_status_icon = 0x7f09046a;
        public static int result_card = 0x7f09046c;
        public static int result_placeholder = 0x7f09046d;
        public static int root = 0x7f090474;
        public static int rootLayout = 0x7f090476;
        public static int root_container = 0x7f090479;
        public static int row_cloud_coin_balance = 0x7f09047e;
        public static int row_collection = 0x7f09047f;
        public static int row_cutoff_date = 0x7f090480;
        public static int row_days_count = 0x7f090481;
        public static int row_display_mode = 0x7f090482;
        public static int row_end_date = 0x7f090483;
        public static int row_fixed_property = 0x7f090484;
        public static int row_hide_wearing_status_badge = 0x7f090485;
        public static int row_property_1 = 0x7f090487;
        public static int row_property_2 = 0x7f090488;
        public static int row_property_3 = 0x7f090489;
        public static int row_property_4 = 0x7f09048a;
        public static int row_show_rating = 0x7f09048c;
        public static int row_start_date = 0x7f09048d;
        public static int row_status_badge = 0x7f09048e;
        public static int row_sync_pending = 0x7f09048f;
        public static int row_temperature_range_value = 0x7f090490;
        public static int row_wardrobe_selection = 0x7f090491;
        public static int row_weather_condition = 0x7f090492;
        public static int row_weather_date = 0x7f090493;
        public static int row_weather_temperature = 0x7f090494;
        public static int rvBrands = 0x7f090496;
        public static int rvResults = 0x7f090497;
        public static int rvRules = 0x7f090498;
        public static int rv_attributes = 0x7f090499;
        public static int rv_backup_history = 0x7f09049a;
        public static int rv_body_data = 0x7f09049b;
        public static int rv_brand_management = 0x7f09049c;
        public static int rv_brand_statistics = 0x7f09049d;
        public static int rv_categories = 0x7f09049e;
        public static int rv_category_management = 0x7f09049f;
        public static int rv_category_statistics = 0x7f0904a0;
        public static int rv_collection_management = 0x7f0904a1;
        public static int rv_collections = 0x7f0904a2;
        public static int rv_color_management = 0x7f0904a3;
        public static int rv_color_options = 0x7f0904a4;
        public static int rv_color_statistics = 0x7f0904a5;
        public static int rv_colors = 0x7f0904a6;
        public static int rv_currency_list = 0x7f0904a7;
        public static int rv_custom_ranges = 0x7f0904a8;
        public static int rv_detail_cards = 0x7f0904a9;
        public static int rv_export_options = 0x7f0904aa;
        public static int rv_extra_images = 0x7f0904ab;
        public static int rv_filter_sections = 0x7f0904ac;
        public static int rv_history_preview = 0x7f0904ad;
        public static int rv_images = 0x7f0904ae;
        public static int rv_imported_backups = 0x7f0904af;
        public static int rv_inspiration_sections = 0x7f0904b0;
        public static int rv_inspirations = 0x7f0904b1;
        public static int rv_items = 0x7f0904b2;
        public static int rv_list = 0x7f0904b3;
        public static int rv_location_list = 0x7f0904b4;
        public static int rv_location_management = 0x7f0904b5;
        public static int rv_location_statistics = 0x7f0904b6;
        public static int rv_main_categories = 0x7f0904b7;
        public static int rv_main_image_pager = 0x7f0904b8;
        public static int rv_matches = 0x7f0904b9;
        public static int rv_occasion_filters = 0x7f0904ba;
        public static int rv_occasion_management = 0x7f0904bb;
        public static int rv_occasions = 0x7f0904bc;
        public static int rv_options_management = 0x7f0904bd;
        public static int rv_preset_ranges = 0x7f0904be;
        public static int rv_preview = 0x7f0904bf;
        public static int rv_price_statistics = 0x7f0904c0;
        public static int rv_primary_categories = 0x7f0904c1;
        public static int rv_profile = 0x7f0904c2;
        public static int rv_quick_ranges = 0x7f0904c3;
        public static int rv_rating_statistics = 0x7f0904c4;
        public static int rv_records = 0x7f0904c5;
        public static int rv_related_items = 0x7f0904c6;
        public static int rv_related_matches = 0x7f0904c7;
        public static int rv_season_list = 0x7f0904c8;
        public static int rv_season_statistics = 0x7f0904c9;
        public static int rv_secondary_categories = 0x7f0904ca;
        public static int rv_selected_items = 0x7f0904cb;
        public static int rv_selected_matches = 0x7f0904cc;
        public static int rv_size_management = 0x7f0904cd;
        public static int rv_size_statistics = 0x7f0904ce;
        public static int rv_size_type_management = 0x7f0904cf;
        public static int rv_size_type_statistics = 0x7f0904d0;
        public static int rv_sort_options = 0x7f0904d1;
        public static int rv_statistics = 0x7f0904d2;
        public static int rv_statistics_overview = 0x7f0904d3;
        public static int rv_sub_categories = 0x7f0904d4;
        public static int rv_subcategory_management = 0x7f0904d5;
        public static int rv_subcategory_statistics = 0x7f0904d6;
        public static int rv_tag_management = 0x7f0904d7;
        public static int rv_tag_statistics = 0x7f0904d8;
        public static int rv_tag_type_management = 0x7f0904d9;
        public static int rv_tag_type_statistics = 0x7f0904da;
        public static int rv_theme_colors = 0x7f0904db;
        public static int rv_thumbnails = 0x7f0904dc;
        public static int rv_tutorials = 0x7f0904dd;
        public static int rv_wardrobe_items = 0x7f0904de;
        public static int rv_wardrobe_management = 0x7f0904df;
        public static int scrollContent = 0x7f0904e7;
        public static int scroll_content = 0x7f0904eb;
        public static int scroll_record_content = 0x7f0904ec;
        public static int scroll_related_items = 0x7f0904ed;
        public static int scroll_related_matches = 0x7f0904ee;
        public static int secondary = 0x7f0904fa;
        public static int section_maximum_temperature = 0x7f0904fb;
        public static int section_minimum_temperature = 0x7f0904fc;
        public static int segment_metric = 0x7f0904fd;
        public static int segment_mode = 0x7f0904fe;
        public static int segment_purchase_trend = 0x7f0904ff;
        public static int segment_wear_trend = 0x7f090500;
        public static int segmented_control = 0x7f090501;
        public static int selected_count = 0x7f090505;
        public static int selected_date_action_button = 0x7f090506;
        public static int selected_date_info = 0x7f090507;
        public static int selected_date_text = 0x7f090508;
        public static int selection_background = 0x7f090509;
        public static int selection_indicator = 0x7f09050a;
        public static int selection_overlay = 0x7f09050b;
        public static int selection_toolbar = 0x7f09050c;
        public static int settings_container = 0x7f09050e;
        public static int sizeTagsFlowLayout = 0x7f090517;
        public static int size_details_editor_nav = 0x7f090518;
        public static int size_details_nav_host = 0x7f090519;
        public static int size_management_dialog_nav = 0x7f09051a;
        public static int sliderTemperature = 0x7f09051e;
        public static int slider_brightness = 0x7f09051f;
        public static int slider_hue = 0x7f090520;
        public static int slider_maximum_temperature = 0x7f090521;
        public static int slider_minimum_temperature = 0x7f090522;
        public static int slider_saturation = 0x7f090523;
        public static int slider_temperature = 0x7f090524;
        public static int status_capsule_view = 0x7f090546;
        public static int status_icon_container = 0x7f090547;
        public static int stickerContainer = 0x7f090548;
        public static int suitable_temperature_page = 0x7f09054d;
        public static int suitable_temperature_pages = 0x7f09054e;
        public static int sv_location_breadcrumb = 0x7f090551;
        public static int sv_privacy_content = 0x7f090552;
        public static int swipe_refresh = 0x7f090553;
        public static int switch_auto_cutout = 0x7f090554;
        public static int switch_compatibility_mode = 0x7f090555;
        public static int switch_hide_wearing_status_badge = 0x7f090556;
        public static int switch_show_rating = 0x7f090557;
        public static int switch_split_tag_types = 0x7f090558;
        public static int switch_status_badge = 0x7f090559;
        public static int switch_toggle = 0x7f09055a;
        public static int switch_visible = 0x7f09055b;
        public static int tag_display_container = 0x7f090561;
        public static int tag_management_dialog_nav = 0x7f090562;
        public static int tag_notification_red_dot_state = 0x7f090563;
        public static int tags_dates = 0x7f09056d;
        public static int tags_display_view = 0x7f09056e;
        public static int tags_view = 0x7f09056f;
        public static int temperature_range_page = 0x7f090570;
        public static int textColorContent = 0x7f090573;
        public static int textColorScroll = 0x7f090574;
        public static int textPanel = 0x7f090576;
        public static int til_code = 0x7f090587;
        public static int til_confirm_password = 0x7f090588;
        public static int til_current_code = 0x7f090589;
        public static int til_current_password = 0x7f09058a;
        public static int til_email = 0x7f09058b;
        public static int til_new_code = 0x7f09058c;
        public static int til_new_email = 0x7f09058d;
        public static int til_new_password = 0x7f09058e;
        public static int til_password = 0x7f09058f;
        public static int til_redeem_code = 0x7f090590;
        public static int tipsText = 0x7f090592;
        public static int title_container = 0x7f090597;
        public static int toolbar = 0x7f09059b;
        public static int toolbar_container = 0x7f09059c;
        public static int top_bar = 0x7f0905a0;
        public static int top_placeholder = 0x7f0905a2;
        public static int try_on_model_control = 0x7f0905af;
        public static int try_on_model_section = 0x7f0905b0;
        public static int tvBrandName = 0x7f0905b1;
        public static int tvCategoriesSectionTitle = 0x7f0905b3;
        public static int tvCategoryName = 0x7f0905b4;
        public static int tvCoverBadge = 0x7f0905b6;
        public static int tvDescriptionLabel = 0x7f0905b7;
        public static int tvDisplayProperty = 0x7f0905b8;
        public static int tvGroupTitle = 0x7f0905b9;
        public static int tvIndexHint = 0x7f0905ba;
        public static int tvItemsSectionTitle = 0x7f0905bb;
        public static int tvMatchesSectionTitle = 0x7f0905bc;
        public static int tvOccasionName = 0x7f0905bd;
        public static int tvRuleName = 0x7f0905bf;
        public static int tvSectionTitle = 0x7f0905c0;
        public static int tvSelectedRange = 0x7f0905c1;
        public static int tvSizeTag = 0x7f0905c2;
        public static int tvSubCategoryName = 0x7f0905c3;
        public static int tv_action_title = 0x7f0905c5;
        public static int tv_add_picker_result = 0x7f0905c6;
        public static int tv_agreement_text = 0x7f0905c7;
        public static int tv_answer = 0x7f0905c8;
        public static int tv_app_name = 0x7f0905c9;
        public static int tv_auto_cutout = 0x7f0905cb;
        public static int tv_auto_cutout_desc = 0x7f0905cc;
        public static int tv_auto_cutout_title = 0x7f0905cd;
        public static int tv_average_purchase_price = 0x7f0905ce;
        public static int tv_avg_price = 0x7f0905cf;
        public static int tv_backup_count = 0x7f0905d0;
        public static int tv_backup_info = 0x7f0905d1;
        public static int tv_backup_name = 0x7f0905d2;
        public static int tv_backup_size = 0x7f0905d3;
        public static int tv_backup_time = 0x7f0905d4;
        public static int tv_billing = 0x7f0905d5;
        public static int tv_brands_empty = 0x7f0905d6;
        public static int tv_calendar = 0x7f0905d7;
        public static int tv_calendar_count = 0x7f0905d8;
        public static int tv_cancel = 0x7f0905d9;
        public static int tv_categories_empty = 0x7f0905da;
        public static int tv_category_name = 0x7f0905db;
        public static int tv_center_dropdown_title = 0x7f0905dc;
        public static int tv_center_title = 0x7f0905dd;
        public static int tv_cloud_coin_balance = 0x7f0905de;
        public static int tv_collection_value = 0x7f0905df;
        public static int tv_color_count = 0x7f0905e0;
        public static int tv_color_name = 0x7f0905e1;
        public static int tv_colors_empty = 0x7f0905e2;
        public static int tv_compatibility_mode_help = 0x7f0905e3;
        public static int tv_config_status = 0x7f0905e4;
        public static int tv_confirm = 0x7f0905e5;
        public static int tv_count = 0x7f0905e7;
        public static int tv_coverage = 0x7f0905e8;
        public static int tv_create_match = 0x7f0905e9;
        public static int tv_crop_rotate = 0x7f0905ea;
        public static int tv_currency_name = 0x7f0905eb;
        public static int tv_currency_symbol = 0x7f0905ec;
        public static int tv_current_email_value = 0x7f0905ee;
        public static int tv_current_label = 0x7f0905ef;
        public static int tv_current_range = 0x7f0905f0;
        public static int tv_current_wardrobe_badge = 0x7f0905f2;
        public static int tv_cutoff_date = 0x7f0905f3;
        public static int tv_cutoff_label = 0x7f0905f4;
        public static int tv_date = 0x7f0905f6;
        public static int tv_day = 0x7f0905f7;
        public static int tv_days = 0x7f0905f8;
        public static int tv_days_count = 0x7f0905f9;
        public static int tv_days_label = 0x7f0905fa;
        public static int tv_days_unit = 0x7f0905fb;
        public static int tv_decrease = 0x7f0905fc;
        public static int tv_delete = 0x7f0905fd;
        public static int tv_delete_weather = 0x7f0905fe;
        public static int tv_description = 0x7f0905ff;
        public static int tv_detail = 0x7f090600;
        public static int tv_direction_asc = 0x7f090601;
        public static int tv_direction_desc = 0x7f090602;
        public static int tv_display_mode_value = 0x7f090603;
        public static int tv_distribution_notice = 0x7f090604;
        public static int tv_done = 0x7f090605;
        public static int tv_email_value = 0x7f090607;
        public static int tv_empty = 0x7f090608;
        public static int tv_empty_backups = 0x7f090609;
        public static int tv_empty_desc = 0x7f09060a;
        public static int tv_empty_message = 0x7f09060b;
        public static int tv_empty_subtitle = 0x7f09060c;
        public static int tv_empty_title = 0x7f09060d;
        public static int tv_end_date = 0x7f09060e;
        public static int tv_end_label = 0x7f09060f;
        public static int tv_error = 0x7f090610;
        public static int tv_error_message = 0x7f090611;
        public static int tv_estimated_start = 0x7f090612;
        public static int tv_export_section_footer = 0x7f090613;
        public static int tv_export_section_header = 0x7f090614;
        public static int tv_extra_tip = 0x7f090615;
        public static int tv_extra_title = 0x7f090616;
        public static int tv_fetch_weather = 0x7f090617;
        public static int tv_field_name = 0x7f090618;
        public static int tv_filter_text = 0x7f090619;
        public static int tv_fixed_property_value = 0x7f09061a;
        public static int tv_footer = 0x7f09061c;
        public static int tv_footer_description = 0x7f09061d;
        public static int tv_forever_badge = 0x7f09061e;
        public static int tv_forever_original_price = 0x7f09061f;
        public static int tv_forever_price = 0x7f090620;
        public static int tv_forever_title = 0x7f090621;
        public static int tv_forgot_password = 0x7f090622;
        public static int tv_history_all = 0x7f090623;
        public static int tv_home_list_empty_desc = 0x7f090624;
        public static int tv_home_list_empty_title = 0x7f090625;
        public static int tv_image_variant = 0x7f090626;
        public static int tv_import_section_footer = 0x7f090627;
        public static int tv_import_section_header = 0x7f090628;
        public static int tv_increase = 0x7f090629;
        public static int tv_index_hint = 0x7f09062a;
        public static int tv_info_title = 0x7f09062b;
        public static int tv_info_value = 0x7f09062c;
        public static int tv_input_label = 0x7f09062d;
        public static int tv_insights = 0x7f09062e;
        public static int tv_intro = 0x7f09062f;
        public static int tv_item_count = 0x7f090630;
        public static int tv_item_meta = 0x7f090631;
        public static int tv_item_name = 0x7f090632;
        public static int tv_item_status_badge = 0x7f090633;
        public static int tv_item_status_tip = 0x7f090634;
        public static int tv_items_count = 0x7f090635;
        public static int tv_items_label = 0x7f090636;
        public static int tv_left_action = 0x7f090637;
        public static int tv_left_settings = 0x7f090638;
        public static int tv_left_title = 0x7f090639;
        public static int tv_loading_text = 0x7f09063a;
        public static int tv_location_name = 0x7f09063b;
        public static int tv_long_wear_action = 0x7f09063c;
        public static int tv_long_wear_days = 0x7f09063d;
        public static int tv_long_wear_records = 0x7f09063e;
        public static int tv_long_wear_start = 0x7f09063f;
        public static int tv_manage_entry = 0x7f090640;
        public static int tv_manage_images = 0x7f090641;
        public static int tv_manual_cutout = 0x7f090642;
        public static int tv_match_count = 0x7f090643;
        public static int tv_match_double_empty_desc = 0x7f090644;
        public static int tv_match_double_empty_title = 0x7f090645;
        public static int tv_matches_count = 0x7f090646;
        public static int tv_matches_label = 0x7f090647;
        public static int tv_maximum_temperature_value = 0x7f090648;
        public static int tv_member_notice = 0x7f09064a;
        public static int tv_member_status = 0x7f09064b;
        public static int tv_minimum_temperature_value = 0x7f09064c;
        public static int tv_mode = 0x7f09064d;
        public static int tv_mode_dates = 0x7f09064e;
        public static int tv_mode_days = 0x7f09064f;
        public static int tv_monthly_badge = 0x7f090650;
        public static int tv_monthly_original_price = 0x7f090651;
        public static int tv_monthly_price = 0x7f090652;
        public static int tv_monthly_title = 0x7f090653;
        public static int tv_move_copy = 0x7f090654;
        public static int tv_no_config = 0x7f090655;
        public static int tv_note = 0x7f090656;
        public static int tv_ongoing_hint = 0x7f090657;
        public static int tv_option = 0x7f090658;
        public static int tv_option_name = 0x7f090659;
        public static int tv_permission_message = 0x7f09065b;
        public static int tv_permission_title = 0x7f09065c;
        public static int tv_picker_result_hex = 0x7f09065d;
        public static int tv_picker_result_label = 0x7f09065e;
        public static int tv_preview = 0x7f09065f;
        public static int tv_preview_summary = 0x7f090660;
        public static int tv_price = 0x7f090661;
    }


  public static final class string {
    private string() {}

    public static int xml_item_overview=2131954644;

    public static int xml_items=2131954645;

    public static int xml_items_outfits=2131954646;

    public static int xml_left=2131954647;

    public static int xml_legacy_server_compatibility_allow_http_and_self_signed_certificates=2131954648;

    public static int xml_linked_items=2131954649;

    public static int xml_linked_outfits=2131954650;

    public static int xml_loading=2131954651;

    public static int xml_loading_data=2131954652;

    public static int xml_loading_inspirations=2131954653;

    public static int xml_loading_items=2131954654;

    public static int xml_loading_outfit=2131954655;

    public static int xml_loading_outfits=2131954656;

    public static int xml_local_backup=2131954657;

    public static int xml_location_statistics=2131954658;

    public static int xml_long_press_and_drag_extra_images_to_reorder_them=2131954659;

    public static int xml_low_temperature=2131954660;

    public static int xml_lowest_price=2131954661;

    public static int xml_magic_wand=2131954662;

    public static int xml_manage_categories=2131954663;

    public static int xml_manage_colors=2131954664;

    public static int xml_manage_filter_types=2131954665;

    public static int xml_manage_images=2131954666;

    public static int xml_manage_occasions=2131954667;

    public static int xml_manage_options=2131954668;

    public static int xml_manual_cutout=2131954669;

    public static int xml_measurement_management=2131954670;

    public static int xml_membership_benefits_will_be_added_to_the_currently_signed_in_account=2131954671;

    public static int xml_mischievous_cat=2131954672;

    public static int xml_mon=2131954673;

    public static int xml_more=2131954674;

    public static int xml_more_actions=2131954675;

    public static int xml_more_images=2131954676;

    public static int xml_more_settings=2131954677;

    public static int xml_move=2131954678;

    public static int xml_my_wardrobe=2131954679;

    public static int xml_name=2131954680;

    public static int xml_network_error_check_your_network_settings=2131954681;

    public static int xml_new_email_address=2131954682;

    public static int xml_new_email_code=2131954683;

    public static int xml_new_inspiration=2131954684;

    public static int xml_new_item=2131954685;

    public static int xml_new_outfit=2131954686;

    public static int xml_new_password_6_12_letters_or_digits=2131954687;

    public static int xml_new_rule=2131954688;

    public static int xml_no_available_outfits_were_generated=2131954689;

    public static int xml_no_category_data=2131954690;

    public static int xml_no_cloud_backups_yet_ntap_back_up_now_to_create_your_first_backup=2131954691;

    public static int xml_no_cloud_point_details_yet=2131954692;

    public static int xml_no_imported_local_backups_yet_ntap_the_card_above_to_select_a_backup_f=2131954693;

    public static int xml_no_inspiration_collections=2131954694;

    public static int xml_no_inspirations_yet=2131954695;

    public static int xml_no_item_data=2131954696;

    public static int xml_no_item_data_yet=2131954697;

    public static int xml_no_items=2131954698;

    public static int xml_no_linked_items=2131954699;

    public static int xml_no_linked_outfits=2131954700;

    public static int xml_no_occasion_data=2131954701;

    public static int xml_no_occasion_data_yet=2131954702;

    public static int xml_no_outfit_data=2131954703;

    public static int xml_no_outfit_image_placeholder=2131954704;

    public static int xml_no_outfit_records=2131954705;

    public static int xml_no_outfit_rules_yet=2131954706;

    public static int xml_no_outfits=2131954707;

    public static int xml_no_related_items=2131954708;

    public static int xml_no_signed_in_devices_found=2131954709;

    public static int xml_no_subcategory_data=2131954710;

    public static int xml_no_wardrobes=2131954711;

    public static int xml_no_worries_even_with_lots_of_clothes=2131954712;

    public static int xml_not_premium=2131954713;

    public static int xml_not_set=2131954714;

    public static int xml_note_n1_only_one_cloud_backup_is_retained_a_new_backup_replaces_the_pr=2131954715;

    public static int xml_notes=2131954716;

    public static int xml_nutstore_users_should_use_an_app_password_instead_of_the_sign_in_passw=2131954717;

    public static int xml_occasion_management=2131954718;

    public static int xml_offer=2131954719;

    public static int xml_officially_hosted_backups_stored_in_torlenor_wardrobe_cloud_ideal_for_cha=2131954720;

    public static int xml_ok=2131954721;

    public static int xml_only_applies_to_replacing_the_main_image_and_adding_extra_images_on_th=2131954722;

    public static int xml_open=2131954723;

    public static int xml_outfit_calendar=2131954724;

    public static int xml_outfit_count=2131954725;

    public static int xml_outfit_details=2131954726;

    public static int xml_outfit_image=2131954727;

    public static int xml_outfit_management=2131954728;

    public static int xml_outfit_stats=2131954729;

    public static int xml_outfits=2131954730;

    public static int xml_password_6_12_letters_or_digits=2131954731;

    public static int xml_password_app_password=2131954732;

    public static int xml_photos=2131954733;

    public static int xml_picked_color=2131954734;

    public static int xml_pin_bring_layer_to_front=2131954735;

    public static int xml_pin_layer_back_short=2131954736;

    public static int xml_pin_layer_down_short=2131954737;

    public static int xml_pin_layer_front_short=2131954738;

    public static int xml_pin_layer_original_short=2131954739;

    public static int xml_pin_layer_up_short=2131954740;

    public static int xml_pin_move_layer_down=2131954741;

    public static int xml_pin_move_layer_up=2131954742;

    public static int xml_pin_original_layer_order=2131954743;

    public static int xml_pin_send_layer_to_back=2131954744;

    public static int xml_please_enter=2131954745;

    public static int xml_premium=2131954746;

    public static int xml_premium_benefits=2131954747;

    public static int xml_premium_notice=2131954748;

    public static int xml_premium_status_free=2131954749;

    public static int xml_preview_cutout_result=2131954750;

    public static int xml_price=2131954751;

    public static int xml_price_range=2131954752;

    public static int xml_price_statistics=2131954753;

    public static int xml_primary_wardrobe=2131954754;

    public static int xml_privacy_policy=2131954755;

    public static int xml_processing_image=2131954756;

    public static int xml_product_screenshot=2131954757;

    public static int xml_profile=2131954758;

    public static int xml_property_display_mode=2131954759;

    public static int xml_property_settings=2131954760;

    public static int xml_pull_down_to_refresh_or_return_home_to_add_a_category=2131954761;

    public static int xml_pull_down_to_refresh_or_tap_add_to_get_started=2131954762;

    public static int xml_purchase_date=2131954763;

    public static int xml_purchase_date_statistics=2131954764;

    public static int xml_random_outfit=2131954765;

    public static int xml_random_outfit_rules=2131954766;

    public static int xml_range=2131954767;

    public static int xml_recently_added=2131954768;

    public static int xml_recently_deleted=2131954769;

    public static int xml_record_how_the_weather_felt_that_day_for_easier_outfit_review=2131954770;

    public static int xml_red=2131954771;

    public static int xml_redeem_code=2131954772;

    public static int xml_redo=2131954773;

    public static int xml_refresh=2131954774;

    public static int xml_refresh_data=2131954775;

    public static int xml_regenerate=2131954776;

    public static int xml_related_items=2131954777;

    public static int xml_related_outfits=2131954778;

    public static int xml_remove_selection=2131954779;

    public static int xml_renew_cloud_backup=2131954780;

    public static int xml_replace_image=2131954781;

    public static int xml_reset=2131954782;

    public static int xml_reset_signed_in_devices=2131954783;

    public static int xml_reset_to_default_range=2131954784;

    public static int xml_restore=2131954785;

    public static int xml_restore_cloud_backup=2131954786;

    public static int xml_retry=2131954787;

    public static int xml_right=2131954788;

    public static int xml_row_1_property=2131954789;

    public static int xml_row_2_property=2131954790;

    public static int xml_row_3_property=2131954791;

    public static int xml_row_4_property=2131954792;

    public static int xml_rule_name=2131954793;

    public static int xml_sat=2131954794;

    public static int xml_saturation=2131954795;

    public static int xml_save=2131954796;

    public static int xml_save_changes=2131954797;

    public static int xml_save_new_password=2131954798;

    public static int xml_search=2131954799;

    public static int xml_search_failed=2131954800;

    public static int xml_search_icon=2131954801;

    public static int xml_search_items=2131954802;

    public static int xml_search_items_or_outfits=2131954803;

    public static int xml_season=2131954804;

    public static int xml_season_statistics=2131954805;

    public static int xml_select=2131954806;

    public static int xml_select_a_wyw_or_zip_backup_from_files_or_another_document_provider_to=2131954807;

    public static int xml_select_all=2131954808;

    public static int xml_select_items=2131954809;

    public static int xml_select_outfits=2131954810;

    public static int xml_select_related_items=2131954811;

    public static int xml_select_this_category=2131954812;

    public static int xml_select_this_color=2131954813;

    public static int xml_select_this_subcategory=2131954814;

    public static int xml_selected=2131954815;

    public static int xml_selected_outfit_image=2131954816;

    public static int xml_selected_state=2131954817;

    public static int xml_selection_state=2131954818;

    public static int xml_send_code=2131954819;

    public static int xml_separate_with_commas_semicolons_or_line_breaks=2131954820;

    public static int xml_server=2131954821;

    public static int xml_server_address=2131954822;

    public static int xml_set_labels=2131954823;

    public static int xml_set_weather=2131954824;

    public static int xml_settings=2131954825;

    public static int xml_share_for_a_discount=2131954826;

    public static int xml_share_on_social_media_to_unlock_a_lifetime_premium_discount=2131954827;

    public static int xml_shenzhen_qinglai_network_technology_co_ltd=2131954828;

    public static int xml_shoes=2131954829;

    public static int xml_sign_in=2131954830;

    public static int xml_sign_out=2131954831;

    public static int xml_single_column=2131954832;

    public static int xml_size=2131954833;

    public static int xml_size_label=2131954834;

    public static int xml_size_management=2131954835;

    public static int xml_size_statistics=2131954836;

    public static int xml_size_type=2131954837;

    public static int xml_size_type_management=2131954838;

    public static int xml_size_type_statistics=2131954839;

    public static int xml_smart_input=2131954840;

    public static int xml_spring=2131954841;

    public static int xml_start_date=2131954842;

    public static int xml_statistics_by_attribute=2131954843;

    public static int xml_statistics_details=2131954844;

    public static int xml_statistics_overview=2131954845;

    public static int xml_statistics_results=2131954846;

    public static int xml_storage_location=2131954847;

    public static int xml_storage_location_management=2131954848;

    public static int xml_subcategory=2131954849;

    public static int xml_subcategory_management=2131954850;

    public static int xml_subcategory_statistics=2131954851;

    public static int xml_sun=2131954852;

    public static int xml_sync_and_back_up_data_with_a_third_party_service_without_relying_on_an=2131954853;

    public static int xml_sync_uncredited_cloud_points=2131954854;

    public static int xml_tab_bar=2131954855;

    public static int xml_tag_management=2131954856;

    public static int xml_tag_statistics=2131954857;

    public static int xml_tag_type=2131954858;

    public static int xml_tag_type_management=2131954859;

    public static int xml_tag_type_statistics=2131954860;

    public static int xml_tags=2131954861;

    public static int xml_tap_add_to_create_your_first_outfit=2131954862;

    public static int xml_tap_here_to_configure_webdav_server_details=2131954863;

    public static int xml_tap_settings_in_the_upper_left_corner_to_add_one=2131954864;

    public static int xml_tap_settings_to_create_your_first_wardrobe=2131954865;

    public static int xml_tap_the_bottom_right_button_to_save_your_first_inspiration=2131954866;

    public static int xml_tap_the_image_to_add_item_labels_drag_labels_to_move_them_long_press_t=2131954867;

    public static int xml_tap_the_lower_right_button_to_add_today_s_outfit=2131954868;

    public static int xml_tap_the_plus_button_in_the_lower_right_corner_to_create_a_random_outfi=2131954869;

    public static int xml_temperature=2131954870;

    public static int xml_test_connection=2131954871;

    public static int xml_text=2131954872;

    public static int xml_text_alignment=2131954873;

    public static int xml_text_color=2131954874;

    public static int xml_text_style=2131954875;

    public static int xml_these_original_backup_files_are_stored_locally_in_the_app_you_can_rest=2131954876;

    public static int xml_thu=2131954877;

    public static int xml_title=2131954878;

    public static int xml_tops=2131954879;

    public static int xml_total_value=2131954880;

    public static int xml_trash_is_empty=2131954881;

    public static int xml_try_adding_some_new_items=2131954882;

    public static int xml_tue=2131954883;

    public static int xml_two_columns=2131954884;

    public static int xml_uncredited_transactions=2131954885;

    public static int xml_undo=2131954886;

    public static int xml_unlimited=2131954887;

    public static int xml_upload_overwrite_backup=2131954888;

    public static int xml_use_original_image=2131954889;

    public static int xml_use_selected_suggestions=2131954890;

    public static int xml_username=2131954891;

    public static int xml_username_email=2131954892;

    public static int xml_verification_code=2131954893;

    public static int xml_view=2131954894;

    public static int xml_voice_input=2131954895;

    public static int xml_voice_or_manual_input=2131954896;

    public static int xml_wardrobe=2131954897;

    public static int xml_wardrobe_limit=2131954898;

    public static int xml_wardrobe_management=2131954899;

    public static int xml_weather_condition=2131954900;

    public static int xml_weather_data_provided_by_qweather=2131954901;

    public static int xml_webdav_server_configuration=2131954902;

    public static int xml_wed=2131954903;

    public static int xml_when_off_standard_https_certificate_validation_is_used_for_better_secu=2131954904;

    public static int xml_worry_free_cloud_backup=2131954905;

    public static int xml_write_a_note_to_make_keyword_search_easier_later=2131954906;
  }

  public static final class style {
    private style() {}

    public static int BottomNavigationTextActive=2132017440;

    public static int BottomNavigationTextInactive=2132017441;

    public static int BottomSheetAnimation=2132017442;

    public static int BottomSheetDialogTheme=2132017443;

    public static int CategoryDialogAnimation=2132017447;

    public static int FullScreenBottomDialogTheme=2132017451;

    public static int FullScreenDialogStyle=2132017452;

    public static int ModernBottomSheetDialogTheme=2132017476;

    public static int NumberPickerStyle=2132017477;

    public static int PermissionReasonDialogAnimation=2132017478;

    public static int PermissionReasonDialogTheme=2132017479;

    public static int PinBottomToolButton=2132017488;

    public static int PinBottomToolIcon=2132017489;

    public static int PinBottomToolText=2132017490;

    public static int PinLayerToolButton=2132017491;

    public static int PinLayerToolIcon=2132017492;

    public static int PinLayerToolText=2132017493;

    public static int ShapeAppearance_App_BottomSheet=2132017525;

    public static int ThemeOverlay_App_BottomSheetDialog=2132017814;

    public static int ThemeOverlay_Wardrobe_Accent_AvocadoGreen=2132017929;

    public static int ThemeOverlay_Wardrobe_Accent_BerryRed=2132017930;

    public static int ThemeOverlay_Wardrobe_Accent_ClassicBlue=2132017931;

    public static int ThemeOverlay_Wardrobe_Accent_ClayBrown=2132017932;

    public static int ThemeOverlay_Wardrobe_Accent_CoralOrange=2132017933;

    public static int ThemeOverlay_Wardrobe_Accent_CreamYellow=2132017934;

    public static int ThemeOverlay_Wardrobe_Accent_DustyRose=2132017935;

    public static int ThemeOverlay_Wardrobe_Accent_FogBlue=2132017936;

    public static int ThemeOverlay_Wardrobe_Accent_MistTeal=2132017937;

    public static int ThemeOverlay_Wardrobe_Accent_MutedMauve=2132017938;

    public static int ThemeOverlay_Wardrobe_Accent_OatGray=2132017939;

    public static int ThemeOverlay_Wardrobe_Accent_SageGreen=2132017940;

    public static int Theme_Wardrobe=2132017810;

    public static int Theme_Wardrobe_NoActionBar=2132017811;

    public static int Theme_Wardrobe_PictureSelector=2132017812;

    public static int Theme_Wardrobe_UCrop=2132017813;

    public static int Widget_App_BottomSheet_Modal=2132017941;

    public static int Widget_Wardrobe_AuthAgreementCheckBox=2132018318;

    public static int Widget_Wardrobe_AuthCellEditText=2132018319;

    public static int Widget_Wardrobe_AuthCellInputLayout=2132018320;

    public static int iOSBottomNavigationStyle=2132018322;

    public static int iOSSegmentedButtonBaseStyle=2132018323;

    public static int iOSSegmentedButtonLeftStyle=2132018324;

    public static int iOSSegmentedButtonRightStyle=2132018325;

    public static int iOSSegmentedControlStyle=2132018326;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] ActionDescriptionCellView={2130968591, 2130968592, 2130968593};

    public static int ActionDescriptionCellView_actionCellDescription=0;

    public static int ActionDescriptionCellView_actionCellShowArrow=1;

    public static int ActionDescriptionCellView_actionCellTitle=2;

    public static int[] CustomFloatingActionButton={2130968732, 2130968952, 2130969077};

    public static int CustomFloatingActionButton_buttonElevation=0;

    public static int CustomFloatingActionButton_customIcon=1;

    public static int CustomFloatingActionButton_fabButtonSize=2;

    public static int[] FlowLayout={2130969171, 2130969225, 2130969335, 2130969414, 2130969925};

    public static int FlowLayout_horizontalSpacing=0;

    public static int FlowLayout_itemSpacing=1;

    public static int FlowLayout_lineSpacing=2;

    public static int FlowLayout_maxLines=3;

    public static int FlowLayout_verticalSpacing=4;

    public static int[] SegmentedControl={2130969088, 2130969092, 2130969329, 2130969589, 2130969613};

    public static int SegmentedControl_fillWidth=0;

    public static int SegmentedControl_fitContent=1;

    public static int SegmentedControl_leftText=2;

    public static int SegmentedControl_rightText=3;

    public static int SegmentedControl_selectedIndex=4;

    public static int[] WardrobeToolbar={2130968657, 2130968740, 2130968915, 2130968918, 2130969018, 2130969488, 2130969583, 2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969608, 2130969609, 2130969610, 2130969632, 2130969638, 2130969641, 2130969857, 2130969859, 2130969861, 2130969864, 2130969865, 2130969918};

    public static int WardrobeToolbar_backButtonIcon=0;

    public static int WardrobeToolbar_buttonSpacing=1;

    public static int WardrobeToolbar_contentPaddingEnd=2;

    public static int WardrobeToolbar_contentPaddingStart=3;

    public static int WardrobeToolbar_dropdownArrowIcon=4;

    public static int WardrobeToolbar_navigationStyle=5;

    public static int WardrobeToolbar_rightButton1Icon=6;

    public static int WardrobeToolbar_rightButton2Icon=7;

    public static int WardrobeToolbar_rightButton3Icon=8;

    public static int WardrobeToolbar_rightButtonText=9;

    public static int WardrobeToolbar_rightButtonTextColor=10;

    public static int WardrobeToolbar_rightButtonTextSize=11;

    public static int WardrobeToolbar_segmentLeftText=12;

    public static int WardrobeToolbar_segmentRightText=13;

    public static int WardrobeToolbar_segmentSelectedIndex=14;

    public static int WardrobeToolbar_showBackButton=15;

    public static int WardrobeToolbar_showDropdownArrow=16;

    public static int WardrobeToolbar_showSegmentedControl=17;

    public static int WardrobeToolbar_titleText=18;

    public static int WardrobeToolbar_titleTextColor=19;

    public static int WardrobeToolbar_titleTextSize=20;

    public static int WardrobeToolbar_toolbarBackground=21;

    public static int WardrobeToolbar_toolbarElevation=22;

    public static int WardrobeToolbar_useAppleStyle=23;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=2132148224;

    public static int data_extraction_rules=2132148225;

    public static int file_paths=2132148226;

    public static int locales_config=2132148227;

    public static int network_security_config=2132148228;
  }
}
