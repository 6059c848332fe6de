package com.obroria.hurly.core;

/**
 * Global R class with all the resources IDs to be used within core project.
 * Refer to this class to get any resource ID.
 */
public final class R {

    private R() {

    }

    public static final class anim {
        private anim() {
        }

        public static final int disappear = 2130771986;
        public static final int grow_from_bottom = 2130771991;
        public static final int grow_from_bottomleft_to_topright = 2130771992;
        public static final int grow_from_bottomright_to_topleft = 2130771993;
        public static final int grow_from_top = 2130771994;
        public static final int grow_from_topleft_to_bottomright = 2130771995;
        public static final int grow_from_topright_to_bottomleft = 2130771996;
        public static final int pump_bottom = 2130772004;
        public static final int pump_top = 2130772005;
        public static final int shrink_from_bottom = 2130772006;
        public static final int shrink_from_bottomleft_to_topright = 2130772007;
        public static final int shrink_from_bottomright_to_topleft = 2130772008;
        public static final int shrink_from_top = 2130772009;
        public static final int shrink_from_topleft_to_bottomright = 2130772010;
        public static final int shrink_from_topright_to_bottomleft = 2130772011;
    }

    public static final class attr {
        private attr() {
        }

        public static final int border_color = 2130903109;
        public static final int border_width = 2130903110;
        public static final int buttonSize = 2130903122;
        public static final int circleCrop = 2130903152;
        public static final int colorScheme = 2130903169;
        public static final int debugDraw = 2130903237;
        public static final int fab_addButtonColorNormal = 2130903268;
        public static final int fab_addButtonColorPressed = 2130903269;
        public static final int fab_addButtonPlusIconColor = 2130903270;
        public static final int fab_addButtonSize = 2130903271;
        public static final int fab_addButtonStrokeVisible = 2130903272;
        public static final int fab_colorDisabled = 2130903273;
        public static final int fab_colorNormal = 2130903274;
        public static final int fab_colorPressed = 2130903275;
        public static final int fab_expandDirection = 2130903276;
        public static final int fab_icon = 2130903277;
        public static final int fab_labelStyle = 2130903278;
        public static final int fab_labelsPosition = 2130903279;
        public static final int fab_plusIconColor = 2130903280;
        public static final int fab_size = 2130903281;
        public static final int fab_stroke_visible = 2130903282;
        public static final int fab_title = 2130903283;
        public static final int font = 2130903290;
        public static final int fontProviderAuthority = 2130903293;
        public static final int fontProviderCerts = 2130903294;
        public static final int fontProviderFetchStrategy = 2130903295;
        public static final int fontProviderFetchTimeout = 2130903296;
        public static final int fontProviderPackage = 2130903297;
        public static final int fontProviderQuery = 2130903298;
        public static final int fontStyle = 2130903299;
        public static final int fontWeight = 2130903300;
        public static final int imageAspectRatio = 2130903317;
        public static final int imageAspectRatioAdjust = 2130903318;
        public static final int layoutDirection = 2130903336;
        public static final int layout_newLine = 2130903399;
        public static final int layout_weight = 2130903406;
        public static final int scopeUris = 2130903465;
        public static final int typeface = 2130903564;
        public static final int weightDefault = 2130903606;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int arrow_down = 2131165279;
        public static final int arrow_up = 2131165280;
        public static final int common_full_open_on_phone = 2131165449;
        public static final int common_google_signin_btn_icon_dark = 2131165450;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165451;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165452;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165453;
        public static final int common_google_signin_btn_icon_disabled = 2131165454;
        public static final int common_google_signin_btn_icon_light = 2131165455;
        public static final int common_google_signin_btn_icon_light_focused = 2131165456;
        public static final int common_google_signin_btn_icon_light_normal = 2131165457;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165458;
        public static final int common_google_signin_btn_text_dark = 2131165459;
        public static final int common_google_signin_btn_text_dark_focused = 2131165460;
        public static final int common_google_signin_btn_text_dark_normal = 2131165461;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165462;
        public static final int common_google_signin_btn_text_disabled = 2131165463;
        public static final int common_google_signin_btn_text_light = 2131165464;
        public static final int common_google_signin_btn_text_light_focused = 2131165465;
        public static final int common_google_signin_btn_text_light_normal = 2131165466;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165467;
        public static final int fab_bg_mini = 2131165509;
        public static final int fab_bg_normal = 2131165510;
        public static final int googleg_disabled_color_18 = 2131165700;
        public static final int googleg_standard_color_18 = 2131165701;
        public static final int h_action_item_btn = 2131165715;
        public static final int h_action_item_selected = 2131165716;
        public static final int h_action_popup = 2131165717;
        public static final int h_back_icon = 2131165718;
        public static final int h_back_to_top = 2131165719;
        public static final int h_background_gray = 2131165720;
        public static final int h_background_green = 2131165721;
        public static final int h_background_white = 2131165722;
        public static final int h_background_white2 = 2131165723;
        public static final int h_background_white3 = 2131165724;
        public static final int h_blablah_logo = 2131165725;
        public static final int h_blah_blah = 2131165726;
        public static final int h_button_background_selector = 2131165727;
        public static final int h_camera_icon = 2131165728;
        public static final int h_cat_art = 2131165729;
        public static final int h_cat_foodie = 2131165730;
        public static final int h_cat_fun = 2131165731;
        public static final int h_cat_meme = 2131165732;
        public static final int h_cat_moviestv = 2131165733;
        public static final int h_cat_music = 2131165734;
        public static final int h_cat_nature = 2131165735;
        public static final int h_cat_nsfw = 2131165736;
        public static final int h_cat_politic = 2131165737;
        public static final int h_cat_selfie = 2131165738;
        public static final int h_cat_sports = 2131165739;
        public static final int h_cat_tattoo = 2131165740;
        public static final int h_cat_wtf = 2131165741;
        public static final int h_checkbox = 2131165742;
        public static final int h_checkedbox = 2131165743;
        public static final int h_close_button_green = 2131165744;
        public static final int h_close_button_white = 2131165745;
        public static final int h_close_circlebutton = 2131165746;
        public static final int h_comment_arrow_down = 2131165747;
        public static final int h_comment_arrow_down_active = 2131165748;
        public static final int h_comment_arrow_up = 2131165749;
        public static final int h_comment_arrow_up_active = 2131165750;
        public static final int h_comment_circlebutton_icon = 2131165751;
        public static final int h_comment_icon = 2131165752;
        public static final int h_dialog_background = 2131165753;
        public static final int h_dialog_bluetopbar = 2131165754;
        public static final int h_dots_menu = 2131165755;
        public static final int h_dots_menu_white = 2131165756;
        public static final int h_downvote_gray = 2131165757;
        public static final int h_downvote_green2 = 2131165758;
        public static final int h_downvote_green3 = 2131165759;
        public static final int h_downvote_red = 2131165760;
        public static final int h_downvote_white = 2131165761;
        public static final int h_fab_label_background = 2131165762;
        public static final int h_flag_active = 2131165763;
        public static final int h_flag_icon_gray = 2131165764;
        public static final int h_flag_icon_white = 2131165765;
        public static final int h_gallery_icon = 2131165766;
        public static final int h_gradient = 2131165767;
        public static final int h_gradient_multiply = 2131165768;
        public static final int h_gradient_normal = 2131165769;
        public static final int h_gradient_normalxx = 2131165770;
        public static final int h_hurly_logo = 2131165771;
        public static final int h_meme_icon = 2131165772;
        public static final int h_menu_ico = 2131165773;
        public static final int h_mundo = 2131165774;
        public static final int h_na = 2131165775;
        public static final int h_new_post_url_textview = 2131165776;
        public static final int h_no_picture = 2131165777;
        public static final int h_notification_icon_blah_blah = 2131165778;
        public static final int h_notification_icon_comments = 2131165779;
        public static final int h_notification_small = 2131165780;
        public static final int h_pencil_icon = 2131165781;
        public static final int h_placeholder = 2131165782;
        public static final int h_play_button = 2131165783;
        public static final int h_play_button2 = 2131165784;
        public static final int h_reply = 2131165785;
        public static final int h_send = 2131165786;
        public static final int h_share_gray = 2131165787;
        public static final int h_share_icon = 2131165788;
        public static final int h_tag_background = 2131165789;
        public static final int h_tag_icon_gray = 2131165790;
        public static final int h_triangle1 = 2131165791;
        public static final int h_triangle2 = 2131165792;
        public static final int h_triangle_down = 2131165793;
        public static final int h_triangle_up = 2131165794;
        public static final int h_uncheckedbox = 2131165795;
        public static final int h_upvote_gray = 2131165796;
        public static final int h_upvote_green2 = 2131165797;
        public static final int h_upvote_green3 = 2131165798;
        public static final int h_upvote_red = 2131165799;
        public static final int h_upvote_white = 2131165800;
        public static final int h_vid_placeholder = 2131165801;
        public static final int h_video_placeholder = 2131165802;
        public static final int h_video_play_button = 2131165803;
        public static final int h_watermark = 2131165804;
        public static final int h_watermark_share = 2131165805;
        public static final int h_write_comment_shadow = 2131165806;
        public static final int left_arrow = 2131165876;
        public static final int notif_ico = 2131165981;
        public static final int notif_white_ico = 2131165982;
        public static final int notification_action_background = 2131165983;
        public static final int notification_bg = 2131165984;
        public static final int notification_bg_low = 2131165985;
        public static final int notification_bg_low_normal = 2131165986;
        public static final int notification_bg_low_pressed = 2131165987;
        public static final int notification_bg_normal = 2131165988;
        public static final int notification_bg_normal_pressed = 2131165989;
        public static final int notification_icon_background = 2131165990;
        public static final int notification_template_icon_bg = 2131165991;
        public static final int notification_template_icon_low_bg = 2131165992;
        public static final int notification_tile_bg = 2131165993;
        public static final int notify_panel_notification_icon_bg = 2131165994;
        public static final int pf_circle_background = 2131166016;
        public static final int pf_playfuel_logo = 2131166017;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099756;
        public static final int compat_button_inset_vertical_material = 2131099757;
        public static final int compat_button_padding_horizontal_material = 2131099758;
        public static final int compat_button_padding_vertical_material = 2131099759;
        public static final int compat_control_corner_material = 2131099760;
        public static final int fab_actions_spacing = 2131099818;
        public static final int fab_icon_size = 2131099819;
        public static final int fab_labels_margin = 2131099820;
        public static final int fab_plus_icon_size = 2131099822;
        public static final int fab_plus_icon_stroke = 2131099823;
        public static final int fab_shadow_offset = 2131099824;
        public static final int fab_shadow_radius = 2131099825;
        public static final int fab_size_mini = 2131099826;
        public static final int fab_size_normal = 2131099827;
        public static final int fab_stroke_width = 2131099828;
        public static final int h_history_activity_left_margin = 2131099850;
        public static final int h_history_activity_right_margin = 2131099851;
        public static final int h_post_large_text_size = 2131099852;
        public static final int h_post_larger_text_size = 2131099853;
        public static final int h_post_text_size = 2131099854;
        public static final int notification_action_icon_size = 2131099882;
        public static final int notification_action_text_size = 2131099883;
        public static final int notification_big_circle_margin = 2131099884;
        public static final int notification_content_margin_start = 2131099885;
        public static final int notification_large_icon_height = 2131099886;
        public static final int notification_large_icon_width = 2131099887;
        public static final int notification_main_column_padding_top = 2131099888;
        public static final int notification_media_narrow_margin = 2131099889;
        public static final int notification_right_icon_size = 2131099890;
        public static final int notification_right_side_padding_top = 2131099891;
        public static final int notification_small_icon_background_padding = 2131099892;
        public static final int notification_small_icon_size_as_large = 2131099893;
        public static final int notification_subtext_size = 2131099894;
        public static final int notification_top_pad = 2131099895;
        public static final int notification_top_pad_large_text = 2131099896;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {
        }

        public static final int common_google_signin_btn_text_dark = 2131034192;
        public static final int common_google_signin_btn_text_dark_default = 2131034193;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034194;
        public static final int common_google_signin_btn_text_dark_focused = 2131034195;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034196;
        public static final int common_google_signin_btn_text_light = 2131034197;
        public static final int common_google_signin_btn_text_light_default = 2131034198;
        public static final int common_google_signin_btn_text_light_disabled = 2131034199;
        public static final int common_google_signin_btn_text_light_focused = 2131034200;
        public static final int common_google_signin_btn_text_light_pressed = 2131034201;
        public static final int common_google_signin_btn_tint = 2131034202;
        public static final int h_black_semi_transparent = 2131034229;
        public static final int h_blue = 2131034230;
        public static final int h_button_pressed = 2131034231;
        public static final int h_fab_camera = 2131034232;
        public static final int h_fab_camera_pressed = 2131034233;
        public static final int h_fab_gallery = 2131034234;
        public static final int h_fab_gallery_pressed = 2131034235;
        public static final int h_fab_meme = 2131034236;
        public static final int h_fab_meme_pressed = 2131034237;
        public static final int h_fab_text = 2131034238;
        public static final int h_fab_text_pressed = 2131034239;
        public static final int h_feed_item_post_footer_when_no_image = 2131034240;
        public static final int h_green_hurly = 2131034241;
        public static final int h_green_hurly_2 = 2131034242;
        public static final int h_green_hurly_3 = 2131034243;
        public static final int h_green_hurly_4 = 2131034244;
        public static final int h_main_background_color = 2131034245;
        public static final int h_tag_text_color = 2131034246;
        public static final int h_text_gray = 2131034247;
        public static final int h_white = 2131034248;
        public static final int notification_action_color_filter = 2131034283;
        public static final int notification_icon_bg_color = 2131034284;
        public static final int notification_material_background_media_default_color = 2131034285;
        public static final int pf_feed_item_post_footer = 2131034286;
        public static final int pf_main_dark_color = 2131034287;
        public static final int pf_main_light_color = 2131034288;
        public static final int pf_orange_playfuel = 2131034289;
        public static final int pf_orange_playfuel_pressed = 2131034290;
        public static final int pf_text_color = 2131034291;
        public static final int primary_text_default_material_dark = 2131034302;
        public static final int ripple_material_light = 2131034307;
        public static final int secondary_text_default_material_dark = 2131034308;
        public static final int secondary_text_default_material_light = 2131034309;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131296263;
        public static final int google_play_services_version = 2131296274;
        public static final int status_bar_notification_info_maxnum = 2131296280;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131230734;
        public static final int action_button_left = 2131230743;
        public static final int action_container = 2131230745;
        public static final int action_divider = 2131230748;
        public static final int action_image = 2131230751;
        public static final int action_text = 2131230761;
        public static final int actions = 2131230762;
        public static final int adjust_height = 2131230766;
        public static final int adjust_width = 2131230767;
        public static final int arrow_down = 2131230786;
        public static final int arrow_up = 2131230787;
        public static final int async = 2131230788;
        public static final int auto = 2131230789;
        public static final int blocking = 2131230801;
        public static final int cancel_action = 2131230860;
        public static final int chronometer = 2131230937;
        public static final int dark = 2131230968;
        public static final int down = 2131230985;
        public static final int end_padder = 2131231017;
        public static final int fab_expand_menu_button = 2131231024;
        public static final int fab_label = 2131231025;
        public static final int feed_activity = 2131231034;
        public static final int forever = 2131231047;
        public static final int frame_youtube = 2131231129;
        public static final int h_comment_and_options_layout = 2131231194;
        public static final int h_comment_author = 2131231195;
        public static final int h_comment_author_content_date = 2131231196;
        public static final int h_comment_content = 2131231197;
        public static final int h_comment_creationdate = 2131231198;
        public static final int h_comment_divider = 2131231199;
        public static final int h_comment_downvote_icon = 2131231200;
        public static final int h_comment_icon = 2131231201;
        public static final int h_comment_imageview = 2131231202;
        public static final int h_comment_imageview_container = 2131231203;
        public static final int h_comment_item = 2131231204;
        public static final int h_comment_listview = 2131231205;
        public static final int h_comment_loading = 2131231206;
        public static final int h_comment_no_comments_textview = 2131231207;
        public static final int h_comment_points = 2131231208;
        public static final int h_comment_send = 2131231209;
        public static final int h_comment_text_area = 2131231210;
        public static final int h_comment_upvote_icon = 2131231211;
        public static final int h_comment_user_tag = 2131231212;
        public static final int h_comment_write_edit = 2131231213;
        public static final int h_dialog_meme_topbar_add_from_camera = 2131231214;
        public static final int h_dialog_meme_topbar_add_from_gallery = 2131231215;
        public static final int h_fab_background = 2131231216;
        public static final int h_feed_action_bar = 2131231217;
        public static final int h_feed_activity_fab = 2131231219;
        public static final int h_feed_fragment_container = 2131231220;
        public static final int h_feed_fragment_listview = 2131231221;
        public static final int h_feed_fragment_listview_swiperefresh = 2131231222;
        public static final int h_feed_fragment_loadingview = 2131231223;
        public static final int h_feed_item_post_author = 2131231224;
        public static final int h_feed_item_post_captionBottom = 2131231225;
        public static final int h_feed_item_post_captionTop = 2131231226;
        public static final int h_feed_item_post_comment = 2131231227;
        public static final int h_feed_item_post_content = 2131231228;
        public static final int h_feed_item_post_downvote_icon = 2131231229;
        public static final int h_feed_item_post_flag_button = 2131231230;
        public static final int h_feed_item_post_footer = 2131231231;
        public static final int h_feed_item_post_imageview = 2131231232;
        public static final int h_feed_item_post_nsfw_overlay = 2131231233;
        public static final int h_feed_item_post_num_comments = 2131231234;
        public static final int h_feed_item_post_options = 2131231235;
        public static final int h_feed_item_post_points = 2131231236;
        public static final int h_feed_item_post_points_comments_layout = 2131231237;
        public static final int h_feed_item_post_share = 2131231238;
        public static final int h_feed_item_post_text = 2131231239;
        public static final int h_feed_item_post_title = 2131231240;
        public static final int h_feed_item_post_upvote_icon = 2131231241;
        public static final int h_feed_item_post_watermark = 2131231242;
        public static final int h_feed_item_post_youtube = 2131231243;
        public static final int h_history_action_bar_mark_all = 2131231244;
        public static final int h_history_action_textview = 2131231245;
        public static final int h_history_activity_listview = 2131231246;
        public static final int h_history_item_textview = 2131231247;
        public static final int h_new_post_ab_back_icon = 2131231248;
        public static final int h_new_post_action_bar = 2131231249;
        public static final int h_new_post_action_bar_done = 2131231250;
        public static final int h_new_post_action_bar_logo = 2131231251;
        public static final int h_new_post_activity = 2131231252;
        public static final int h_new_post_activity_divider = 2131231253;
        public static final int h_new_post_activity_loading = 2131231254;
        public static final int h_new_post_activity_scrollview = 2131231255;
        public static final int h_new_post_activity_tags_edittext = 2131231256;
        public static final int h_new_post_activity_tags_header = 2131231257;
        public static final int h_new_post_activity_tags_layout = 2131231258;
        public static final int h_new_post_container = 2131231259;
        public static final int h_new_post_edit_text = 2131231260;
        public static final int h_new_post_fab_camera = 2131231261;
        public static final int h_new_post_fab_gallery = 2131231262;
        public static final int h_new_post_fab_meme = 2131231263;
        public static final int h_new_post_fab_text = 2131231264;
        public static final int h_new_post_fab_url = 2131231265;
        public static final int h_new_post_floating_action_button = 2131231266;
        public static final int h_new_post_image = 2131231267;
        public static final int h_new_post_image_loading = 2131231268;
        public static final int h_new_post_meme_bottom_edittext = 2131231269;
        public static final int h_new_post_meme_dialog_close = 2131231270;
        public static final int h_new_post_meme_dialog_content_container = 2131231271;
        public static final int h_new_post_meme_dialog_relativelayout = 2131231272;
        public static final int h_new_post_meme_dialog_top_close = 2131231273;
        public static final int h_new_post_meme_dialog_topbar = 2131231274;
        public static final int h_new_post_meme_gridview = 2131231275;
        public static final int h_new_post_meme_header = 2131231276;
        public static final int h_new_post_meme_imageview = 2131231277;
        public static final int h_new_post_meme_item_imageview = 2131231278;
        public static final int h_new_post_meme_loading = 2131231279;
        public static final int h_new_post_meme_top_edittext = 2131231280;
        public static final int h_new_post_nsfw_button = 2131231281;
        public static final int h_new_post_nsfw_checkbox = 2131231282;
        public static final int h_new_post_nsfw_text = 2131231283;
        public static final int h_new_post_tag_icon = 2131231284;
        public static final int h_new_post_title = 2131231285;
        public static final int h_new_post_url_edit_text = 2131231286;
        public static final int h_notifications_button = 2131231287;
        public static final int h_notifications_button_icon_view = 2131231288;
        public static final int h_notifications_button_plus_textview = 2131231289;
        public static final int h_notifications_button_textview = 2131231290;
        public static final int h_play_button = 2131231291;
        public static final int h_post_ab_back_icon = 2131231292;
        public static final int h_post_action_bar_logo = 2131231293;
        public static final int h_post_activity_scrollview = 2131231294;
        public static final int h_post_author = 2131231295;
        public static final int h_post_captionBottom = 2131231296;
        public static final int h_post_captionTop = 2131231297;
        public static final int h_post_comment = 2131231298;
        public static final int h_post_comment_imageview = 2131231299;
        public static final int h_post_comment_text = 2131231300;
        public static final int h_post_downvote_icon = 2131231301;
        public static final int h_post_fab_comment = 2131231302;
        public static final int h_post_flag_button = 2131231303;
        public static final int h_post_frame_youtube = 2131231304;
        public static final int h_post_imageview = 2131231305;
        public static final int h_post_num_comments = 2131231306;
        public static final int h_post_options = 2131231307;
        public static final int h_post_play_button = 2131231308;
        public static final int h_post_points = 2131231309;
        public static final int h_post_share_button = 2131231310;
        public static final int h_post_tags = 2131231311;
        public static final int h_post_tags_container = 2131231312;
        public static final int h_post_text = 2131231313;
        public static final int h_post_thumbnail = 2131231314;
        public static final int h_post_title = 2131231315;
        public static final int h_post_upvote_icon = 2131231316;
        public static final int h_post_watermark = 2131231317;
        public static final int h_post_youtube = 2131231318;
        public static final int h_reply_divider = 2131231319;
        public static final int h_reply_load_more = 2131231320;
        public static final int h_select_tags_flowlayout = 2131231321;
        public static final int h_tag_textview = 2131231322;
        public static final int h_votable_tag = 2131231323;
        public static final int h_w_chat_addon_dialog_meme_ico = 2131231324;
        public static final int h_watermark_imageView = 2131231325;
        public static final int icon = 2131231357;
        public static final int icon_group = 2131231358;
        public static final int icon_only = 2131231359;
        public static final int info = 2131231369;
        public static final int italic = 2131231374;
        public static final int iv_icon = 2131231384;
        public static final int left = 2131231394;
        public static final int light = 2131231396;
        public static final int line1 = 2131231397;
        public static final int line3 = 2131231398;
        public static final int ltr = 2131231419;
        public static final int media_actions = 2131231425;
        public static final int mini = 2131231434;
        public static final int new_post_container = 2131231443;
        public static final int none = 2131231445;
        public static final int normal = 2131231446;
        public static final int notification_background = 2131231447;
        public static final int notification_main_column = 2131231448;
        public static final int notification_main_column_container = 2131231449;
        public static final int notification_progress = 2131231450;
        public static final int pf_spinner = 2131231470;
        public static final int post_action_bar = 2131231502;
        public static final int right = 2131231525;
        public static final int right_icon = 2131231526;
        public static final int right_side = 2131231527;
        public static final int rtl = 2131231534;
        public static final int scroller = 2131231545;
        public static final int standard = 2131231647;
        public static final int status_bar_latest_event_content = 2131231649;
        public static final int text = 2131231689;
        public static final int text2 = 2131231690;
        public static final int thumbnail = 2131231697;
        public static final int time = 2131231698;
        public static final int title = 2131231699;
        public static final int toolbar_title = 2131231703;
        public static final int tracks = 2131231726;
        public static final int tv_title = 2131231736;
        public static final int up = 2131231750;
        public static final int wide = 2131231968;
    }

    public static final class layout {
        private layout() {
        }

        public static final int h_action_horiz_separator = 2131361956;
        public static final int h_action_item_horizontal = 2131361957;
        public static final int h_action_item_vertical = 2131361958;
        public static final int h_action_popup_horizontal = 2131361959;
        public static final int h_action_popup_vertical = 2131361960;
        public static final int h_comment_activity = 2131361961;
        public static final int h_comment_item = 2131361962;
        public static final int h_comment_reply_item = 2131361963;
        public static final int h_feed_activity = 2131361964;
        public static final int h_feed_fragment = 2131361965;
        public static final int h_feed_item_loading = 2131361966;
        public static final int h_feed_item_post = 2131361967;
        public static final int h_history_activity = 2131361968;
        public static final int h_history_item = 2131361969;
        public static final int h_new_post_action_bar = 2131361970;
        public static final int h_new_post_activity = 2131361971;
        public static final int h_new_post_floating_action_button = 2131361972;
        public static final int h_new_post_image = 2131361973;
        public static final int h_new_post_meme = 2131361974;
        public static final int h_new_post_meme_dialog = 2131361975;
        public static final int h_new_post_meme_gridview = 2131361976;
        public static final int h_new_post_meme_item = 2131361977;
        public static final int h_new_post_textview = 2131361978;
        public static final int h_new_post_url = 2131361979;
        public static final int h_notification_item = 2131361980;
        public static final int h_notifications_button = 2131361981;
        public static final int h_post_action_bar = 2131361982;
        public static final int h_post_activity = 2131361983;
        public static final int h_select_tags = 2131361984;
        public static final int h_tag = 2131361985;
        public static final int notification_action = 2131362018;
        public static final int notification_action_tombstone = 2131362019;
        public static final int notification_media_action = 2131362020;
        public static final int notification_media_cancel_action = 2131362021;
        public static final int notification_template_big_media = 2131362022;
        public static final int notification_template_big_media_custom = 2131362023;
        public static final int notification_template_big_media_narrow = 2131362024;
        public static final int notification_template_big_media_narrow_custom = 2131362025;
        public static final int notification_template_custom_big = 2131362026;
        public static final int notification_template_icon_group = 2131362027;
        public static final int notification_template_lines_media = 2131362028;
        public static final int notification_template_media = 2131362029;
        public static final int notification_template_media_custom = 2131362030;
        public static final int notification_template_part_chronometer = 2131362031;
        public static final int notification_template_part_time = 2131362032;
        public static final int pf_comment_activity = 2131362033;
        public static final int pf_comment_item = 2131362034;
        public static final int pf_comment_reply_item = 2131362035;
        public static final int pf_feed_activity = 2131362036;
        public static final int pf_feed_item_post = 2131362037;
        public static final int pf_new_post_action_bar = 2131362038;
        public static final int pf_new_post_activity = 2131362039;
        public static final int pf_new_post_floating_action_button = 2131362040;
        public static final int pf_post_action_bar = 2131362041;
        public static final int pf_post_activity = 2131362042;
    }

    public static final class string {
        private string() {
        }

        public static final int common_google_play_services_enable_button = 2131624053;
        public static final int common_google_play_services_enable_text = 2131624054;
        public static final int common_google_play_services_enable_title = 2131624055;
        public static final int common_google_play_services_install_button = 2131624056;
        public static final int common_google_play_services_install_text = 2131624057;
        public static final int common_google_play_services_install_title = 2131624058;
        public static final int common_google_play_services_notification_channel_name = 2131624059;
        public static final int common_google_play_services_notification_ticker = 2131624060;
        public static final int common_google_play_services_unknown_issue = 2131624061;
        public static final int common_google_play_services_unsupported_text = 2131624062;
        public static final int common_google_play_services_update_button = 2131624063;
        public static final int common_google_play_services_update_text = 2131624064;
        public static final int common_google_play_services_update_title = 2131624065;
        public static final int common_google_play_services_updating_text = 2131624066;
        public static final int common_google_play_services_wear_update_text = 2131624067;
        public static final int common_open_on_phone = 2131624068;
        public static final int common_signin_button_text = 2131624069;
        public static final int common_signin_button_text_long = 2131624070;
        public static final int h_add_a_tag = 2131624248;
        public static final int h_add_category_tag_dialog_title = 2131624249;
        public static final int h_allow_nsfw_dialog_message = 2131624250;
        public static final int h_and = 2131624251;
        public static final int h_bottom_caption = 2131624252;
        public static final int h_cancel = 2131624253;
        public static final int h_commented = 2131624254;
        public static final int h_comments = 2131624255;
        public static final int h_created = 2131624256;
        public static final int h_created_commented = 2131624257;
        public static final int h_created_voted = 2131624258;
        public static final int h_created_voted_commented = 2131624259;
        public static final int h_dimensions_exceeded = 2131624260;
        public static final int h_done = 2131624261;
        public static final int h_fab_label_camera = 2131624262;
        public static final int h_fab_label_gallery = 2131624263;
        public static final int h_fab_label_meme = 2131624264;
        public static final int h_fab_label_text = 2131624265;
        public static final int h_history_commented_1 = 2131624266;
        public static final int h_history_commented_2 = 2131624267;
        public static final int h_history_created_1 = 2131624268;
        public static final int h_history_created_2 = 2131624269;
        public static final int h_history_voted_1 = 2131624270;
        public static final int h_history_voted_2 = 2131624271;
        public static final int h_inappropriate_content = 2131624272;
        public static final int h_invalid_url = 2131624273;
        public static final int h_limit_post = 2131624274;
        public static final int h_mark_all_as_read = 2131624275;
        public static final int h_new_post_nsfw_text = 2131624276;
        public static final int h_new_post_nsfw_unlock = 2131624277;
        public static final int h_no_comments = 2131624278;
        public static final int h_notification_hot = 2131624279;
        public static final int h_notification_hot_title = 2131624280;
        public static final int h_notification_new_comment = 2131624281;
        public static final int h_notification_new_comments = 2131624282;
        public static final int h_notification_new_vote = 2131624283;
        public static final int h_notification_new_votes = 2131624284;
        public static final int h_notification_on = 2131624285;
        public static final int h_notification_to_comments_on = 2131624286;
        public static final int h_notification_trending = 2131624287;
        public static final int h_notification_trending_title = 2131624288;
        public static final int h_notification_widget_ticker = 2131624289;
        public static final int h_notification_widget_title = 2131624290;
        public static final int h_notification_you_have = 2131624291;
        public static final int h_points = 2131624294;
        public static final int h_post_cancel_flag_option = 2131624295;
        public static final int h_post_delete = 2131624296;
        public static final int h_post_delete_confirm = 2131624297;
        public static final int h_post_delete_failed = 2131624298;
        public static final int h_post_delete_option = 2131624299;
        public static final int h_post_flag_failed = 2131624300;
        public static final int h_post_flag_option = 2131624301;
        public static final int h_post_flagged = 2131624302;
        public static final int h_post_unflagged = 2131624303;
        public static final int h_save_image = 2131624304;
        public static final int h_saved_image = 2131624305;
        public static final int h_share_post = 2131624306;
        public static final int h_tags = 2131624307;
        public static final int h_top_caption = 2131624308;
        public static final int h_unable_to_create_post = 2131624309;
        public static final int h_unable_to_send_comment = 2131624310;
        public static final int h_url_string = 2131624311;
        public static final int h_voted = 2131624312;
        public static final int h_voted_commented = 2131624313;
        public static final int h_write_a_comment = 2131624314;
        public static final int h_write_a_title = 2131624315;
        public static final int h_write_content = 2131624316;
        public static final int pf_community = 2131624485;
        public static final int status_bar_notification_info_overflow = 2131624588;
    }

    public static final class style {
        private style() {
        }

        public static final int Animations = 2131689478;
        public static final int Animations_PopDownMenu = 2131689479;
        public static final int Animations_PopDownMenu_Center = 2131689480;
        public static final int Animations_PopDownMenu_Left = 2131689481;
        public static final int Animations_PopDownMenu_Reflect = 2131689482;
        public static final int Animations_PopDownMenu_Right = 2131689483;
        public static final int Animations_PopUpMenu = 2131689484;
        public static final int Animations_PopUpMenu_Center = 2131689485;
        public static final int Animations_PopUpMenu_Left = 2131689486;
        public static final int Animations_PopUpMenu_Reflect = 2131689487;
        public static final int Animations_PopUpMenu_Right = 2131689488;
        public static final int TextAppearance_Compat_Notification = 2131689758;
        public static final int TextAppearance_Compat_Notification_Info = 2131689759;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689760;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689761;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689762;
        public static final int TextAppearance_Compat_Notification_Media = 2131689763;
        public static final int TextAppearance_Compat_Notification_Time = 2131689764;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689765;
        public static final int TextAppearance_Compat_Notification_Title = 2131689766;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689767;
        public static final int Widget_Compat_NotificationActionContainer = 2131689892;
        public static final int Widget_Compat_NotificationActionText = 2131689893;
        public static final int h_AppTheme = 2131689916;
        public static final int h_CommentTheme = 2131689917;
        public static final int h_PostTheme = 2131689918;
        public static final int h_fab_menu_labels_style = 2131689919;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int AddFloatingActionButton_fab_plusIconColor = 0;
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int CustomTextview_typeface = 0;
        public static final int FloatingActionButton_backgroundTint = 0;
        public static final int FloatingActionButton_backgroundTintMode = 1;
        public static final int FloatingActionButton_borderWidth = 2;
        public static final int FloatingActionButton_elevation = 3;
        public static final int FloatingActionButton_fabCustomSize = 4;
        public static final int FloatingActionButton_fabSize = 5;
        public static final int FloatingActionButton_fab_colorDisabled = 6;
        public static final int FloatingActionButton_fab_colorNormal = 7;
        public static final int FloatingActionButton_fab_colorPressed = 8;
        public static final int FloatingActionButton_fab_icon = 9;
        public static final int FloatingActionButton_fab_size = 10;
        public static final int FloatingActionButton_fab_stroke_visible = 11;
        public static final int FloatingActionButton_fab_title = 12;
        public static final int FloatingActionButton_pressedTranslationZ = 13;
        public static final int FloatingActionButton_rippleColor = 14;
        public static final int FloatingActionButton_useCompatPadding = 15;
        public static final int FloatingActionsMenu_fab_addButtonColorNormal = 0;
        public static final int FloatingActionsMenu_fab_addButtonColorPressed = 1;
        public static final int FloatingActionsMenu_fab_addButtonPlusIconColor = 2;
        public static final int FloatingActionsMenu_fab_addButtonSize = 3;
        public static final int FloatingActionsMenu_fab_addButtonStrokeVisible = 4;
        public static final int FloatingActionsMenu_fab_expandDirection = 5;
        public static final int FloatingActionsMenu_fab_labelStyle = 6;
        public static final int FloatingActionsMenu_fab_labelsPosition = 7;
        public static final int FlowLayout_LayoutParams_android_layout_gravity = 0;
        public static final int FlowLayout_LayoutParams_layout_newLine = 1;
        public static final int FlowLayout_LayoutParams_layout_weight = 2;
        public static final int FlowLayout_android_gravity = 0;
        public static final int FlowLayout_android_orientation = 1;
        public static final int FlowLayout_debugDraw = 2;
        public static final int FlowLayout_layoutDirection = 3;
        public static final int FlowLayout_weightDefault = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        public static final int[] AddFloatingActionButton = {2130903280};
        public static final int[] CircleImageView = {2130903109, 2130903110};
        public static final int[] CustomTextview = {2130903564};
        public static final int[] FloatingActionButton = {2130903098, 2130903099, 2130903108, 2130903253, 2130903266,
                2130903267, 2130903273, 2130903274, 2130903275, 2130903277, 2130903281, 2130903282, 2130903283,
                2130903451, 2130903462, 2130903572};
        public static final int[] FloatingActionsMenu = {2130903268, 2130903269, 2130903270, 2130903271, 2130903272,
                2130903276, 2130903278, 2130903279};
        public static final int[] FlowLayout = {16842927, 16842948, 2130903237, 2130903336, 2130903606};
        public static final int[] FlowLayout_LayoutParams = {16842931, 2130903399, 2130903406};
        public static final int[] FontFamily = {2130903293, 2130903294, 2130903295, 2130903296, 2130903297, 2130903298};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903290, 2130903299, 2130903300};
        public static final int[] LoadingImageView = {2130903152, 2130903317, 2130903318};
        public static final int[] SignInButton = {2130903122, 2130903169, 2130903465};
    }
}
