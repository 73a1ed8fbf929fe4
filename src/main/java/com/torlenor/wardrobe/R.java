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

}
