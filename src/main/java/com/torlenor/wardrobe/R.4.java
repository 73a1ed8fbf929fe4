package com.torlenor.wardrobe;

public final class R {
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
