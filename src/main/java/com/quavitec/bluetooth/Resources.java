/*
 * Holds a single table of named int constants, grouped in the nested Id class, for other code in
 * the package and elsewhere to refer to by name. The table has 446 fields, one per line from ALT
 * to wrap_content, and they hold the consecutive values 2131296256 through 2131296701 in name
 * order, so no two share a value. Most fields get their value in the declaration, but twenty are
 * blank finals that the static block at the end of Id assigns. Nothing here runs beyond class
 * initialization, and there is no mutable state.
 */
package com.quavitec.bluetooth;

/**
 * Declared final so it cannot be subclassed; it has no members of its own besides Id, so callers
 * always go through Resources.Id.
 */
public final class Resources {

	/**
	 * A static nested class, so its constants are reachable without any Resources instance. Field
	 * order matters only for reading: values rise by one per name in character-code order, with
	 * uppercase letters first, then underscore, then lowercase. A new entry placed mid-table would
	 * have to renumber every later field to keep that run unbroken.
	 */
	public static final class Id {
		/**
		 * First and lowest value in the run. Every later field equals this value plus its
		 * position, so for example CTRL at position 1 is 2131296257 and SYM at position 5 is
		 * 2131296261.
		 */
		public static final int ALT = 2131296256;
		public static final int CTRL = 2131296257;
		public static final int FUNCTION = 2131296258;
		public static final int META = 2131296259;
		public static final int SHIFT = 2131296260;
		public static final int SYM = 2131296261;
		/**
		 * Sorts after SYM and before action0 because the comparison is by character code, where
		 * every uppercase letter comes before any lowercase one.
		 */
		public static final int ScrollView01 = 2131296262;
		/**
		 * The first lowercase name. It takes 2131296263, one more than ScrollView01, and starts
		 * the long lowercase stretch of the table.
		 */
		public static final int action0 = 2131296263;
		public static final int action_bar = 2131296264;
		public static final int action_bar_activity_content = 2131296265;
		public static final int action_bar_container = 2131296266;
		public static final int action_bar_root = 2131296267;
		public static final int action_bar_spinner = 2131296268;
		public static final int action_bar_subtitle = 2131296269;
		public static final int action_bar_title = 2131296270;
		public static final int action_container = 2131296271;
		public static final int action_context_bar = 2131296272;
		public static final int action_divider = 2131296273;
		public static final int action_image = 2131296274;
		public static final int action_menu_divider = 2131296275;
		public static final int action_menu_presenter = 2131296276;
		public static final int action_mode_bar = 2131296277;
		public static final int action_mode_bar_stub = 2131296278;
		public static final int action_mode_close_button = 2131296279;
		public static final int action_text = 2131296280;
		public static final int actions = 2131296281;
		public static final int activity_chooser_view_content = 2131296282;
		public static final int add = 2131296283;
		public static final int adjust_height = 2131296284;
		public static final int adjust_width = 2131296285;
		public static final int alertTitle = 2131296286;
		public static final int all = 2131296287;
		public static final int always = 2131296288;
		public static final int app_bar = 2131296289;
		public static final int async = 2131296290;
		public static final int auto = 2131296291;
		public static final int basic = 2131296292;
		public static final int beginning = 2131296293;
		public static final int blocking = 2131296294;
		public static final int bottom = 2131296295;
		public static final int bottom_buttons = 2131296296;
		public static final int btnBackward = 2131296297;
		public static final int btnForward = 2131296298;
		public static final int btnNext = 2131296299;
		public static final int btnPlay = 2131296300;
		public static final int btnPlaylist = 2131296301;
		public static final int btnPrevious = 2131296302;
		/**
		 * A blank final with no initializer, so it is not a compile-time constant. The static
		 * block sets it to 2131296303, which fills the gap between btnPrevious at 2131296302 and
		 * btn_background_shape at 2131296306. Because it is not a constant variable, it cannot
		 * serve as a switch case label, and a read from another class triggers initialization of
		 * Id at run time instead of being inlined.
		 */
		static public final int btn_action;
		/**
		 * Blank final, set in the static block to 2131296304, one above btn_action.
		 */
		static public final int btn_autoplay;
		/**
		 * Blank final, set in the static block to 2131296305. This closes the run before
		 * btn_background_shape at 2131296306.
		 */
		static public final int btn_back;
		public static final int btn_background_shape = 2131296306;
		/**
		 * Blank final, set to 2131296307 in the static block, between btn_background_shape at
		 * 2131296306 and btn_cancel at 2131296308.
		 */
		static public final int btn_bottom;
		public static final int btn_cancel = 2131296308;
		/**
		 * Blank final, set to 2131296309 in the static block, between btn_cancel and
		 * btn_close_overlay at 2131296310.
		 */
		static public final int btn_center;
		public static final int btn_close_overlay = 2131296310;
		public static final int btn_delete_no = 2131296311;
		public static final int btn_delete_yes = 2131296312;
		public static final int btn_done = 2131296313;
		public static final int btn_drag = 2131296314;
		public static final int btn_fade_select = 2131296315;
		/**
		 * Blank final, set to 2131296316 in the static block, between btn_fade_select at
		 * 2131296315 and btn_more at 2131296317.
		 */
		static public final int btn_left;
		public static final int btn_more = 2131296317;
		public static final int btn_ok = 2131296318;
		public static final int btn_pause = 2131296319;
		public static final int btn_remote_cross_fade = 2131296320;
		public static final int btn_remote_fade = 2131296321;
		public static final int btn_remote_start = 2131296322;
		/**
		 * Blank final, set to 2131296323 in the static block, between btn_remote_start at
		 * 2131296322 and btn_resume at 2131296324.
		 */
		static public final int btn_reset;
		public static final int btn_resume = 2131296324;
		/**
		 * Blank final, set to 2131296325 in the static block, between btn_resume at 2131296324 and
		 * btn_save at 2131296326.
		 */
		static public final int btn_right;
		public static final int btn_save = 2131296326;
		public static final int btn_set_timer = 2131296327;
		/**
		 * Blank final, set to 2131296328 in the static block, between btn_set_timer at 2131296327
		 * and btn_song_index at 2131296329.
		 */
		static public final int btn_side;
		public static final int btn_song_index = 2131296329;
		public static final int btn_song_title = 2131296330;
		public static final int btn_start = 2131296331;
		public static final int btn_stop = 2131296332;
		public static final int btn_timer_resume = 2131296333;
		public static final int btn_timer_start = 2131296334;
		public static final int btn_timer_stop = 2131296335;
		public static final int btn_toc = 2131296336;
		/**
		 * Blank final, set to 2131296337 in the static block, between btn_toc at 2131296336 and
		 * btn_volume_down at 2131296338.
		 */
		static public final int btn_top;
		public static final int btn_volume_down = 2131296338;
		public static final int btn_volume_up = 2131296339;
		public static final int btn_wake = 2131296340;
		public static final int btncancel = 2131296341;
		public static final int btndownload = 2131296342;
		public static final int btnhowto = 2131296343;
		public static final int btnsave = 2131296344;
		public static final int btnupload = 2131296345;
		public static final int buttonDialog = 2131296346;
		public static final int buttonPanel = 2131296347;
		public static final int button_scan = 2131296348;
		public static final int cancel_action = 2131296349;
		public static final int cb = 2131296350;
		public static final int center = 2131296351;
		public static final int center_horizontal = 2131296352;
		public static final int center_vertical = 2131296353;
		public static final int chains = 2131296354;
		public static final int checkbox = 2131296355;
		public static final int chronometer = 2131296356;
		public static final int clip_horizontal = 2131296357;
		public static final int clip_vertical = 2131296358;
		public static final int collapseActionView = 2131296359;
		public static final int connect = 2131296360;
		public static final int contact = 2131296361;
		public static final int container = 2131296362;
		public static final int content = 2131296363;
		public static final int contentPanel = 2131296364;
		public static final int coordinator = 2131296365;
		public static final int costume_song_vol = 2131296366;
		public static final int costume_song_vol_value = 2131296367;
		public static final int custom = 2131296368;
		public static final int customPanel = 2131296369;
		public static final int dark = 2131296370;
		public static final int dataBinding = 2131296371;
		public static final int date = 2131296372;
		public static final int decor_content_parent = 2131296373;
		public static final int default_activity_button = 2131296374;
		public static final int demote_common_words = 2131296375;
		public static final int demote_rfc822_hostnames = 2131296376;
		public static final int design_bottom_sheet = 2131296377;
		public static final int design_menu_item_action_area = 2131296378;
		public static final int design_menu_item_action_area_stub = 2131296379;
		public static final int design_menu_item_text = 2131296380;
		public static final int design_navigation_view = 2131296381;
		public static final int disableHome = 2131296382;
		public static final int dropbox_item = 2131296383;
		public static final int edit_play_list_activity_btn = 2131296384;
		public static final int edit_query = 2131296385;
		public static final int elvlist = 2131296386;
		public static final int email = 2131296387;
		public static final int emulatorView = 2131296388;
		public static final int end = 2131296389;
		public static final int end_padder = 2131296390;
		public static final int enterAlways = 2131296391;
		public static final int enterAlwaysCollapsed = 2131296392;
		public static final int et = 2131296393;
		public static final int et_end_hours = 2131296394;
		public static final int et_end_mins = 2131296395;
		public static final int et_end_sec = 2131296396;
		public static final int et_hours = 2131296397;
		public static final int et_mins = 2131296398;
		public static final int et_sec = 2131296399;
		public static final int et_warn_hours = 2131296400;
		public static final int et_warn_mins = 2131296401;
		public static final int et_warn_sec = 2131296402;
		public static final int etfoldername = 2131296403;
		public static final int exitUntilCollapsed = 2131296404;
		public static final int expand_activities_button = 2131296405;
		public static final int expanded_menu = 2131296406;
		public static final int fade = 2131296407;
		public static final int files_list = 2131296408;
		public static final int fill = 2131296409;
		public static final int fill_horizontal = 2131296410;
		public static final int fill_vertical = 2131296411;
		public static final int filled = 2131296412;
		public static final int fixed = 2131296413;
		public static final int forever = 2131296414;
		public static final int fragment_container = 2131296415;
		public static final int ghost_view = 2131296416;
		public static final int group_divider = 2131296417;
		public static final int guideline = 2131296418;
		public static final int gvfolder = 2131296419;
		public static final int handler = 2131296420;
		public static final int home = 2131296421;
		public static final int homeAsUp = 2131296422;
		public static final int html = 2131296423;
		public static final int ib = 2131296424;
		public static final int ib1 = 2131296425;
		public static final int ib_close = 2131296426;
		public static final int ib_no_bt_error = 2131296427;
		public static final int ic_close = 2131296428;
		public static final int icon = 2131296429;
		public static final int icon_group = 2131296430;
		public static final int icon_only = 2131296431;
		public static final int icon_uri = 2131296432;
		public static final int ifRoom = 2131296433;
		public static final int image = 2131296434;
		public static final int imageView = 2131296435;
		public static final int imageView2 = 2131296436;
		public static final int imgLogo = 2131296437;
		public static final int img_play_pause = 2131296438;
		public static final int include = 2131296439;
		public static final int index_entity_types = 2131296440;
		public static final int info = 2131296441;
		public static final int instant_message = 2131296442;
		public static final int intent_action = 2131296443;
		public static final int intent_activity = 2131296444;
		public static final int intent_data = 2131296445;
		public static final int intent_data_id = 2131296446;
		public static final int intent_extra_data = 2131296447;
		public static final int italic = 2131296448;
		public static final int item_touch_helper_previous_elevation = 2131296449;
		public static final int iv_upload_download = 2131296450;
		public static final int ivfolder = 2131296451;
		public static final int labeled = 2131296452;
		public static final int largeLabel = 2131296453;
		public static final int large_icon_uri = 2131296454;
		public static final int large_image = 2131296455;
		public static final int large_text = 2131296456;
		public static final int large_text_name = 2131296457;
		public static final int layout_timer = 2131296458;
		public static final int lbl_costom_volume = 2131296459;
		public static final int lbl_download = 2131296460;
		public static final int lbl_fade = 2131296461;
		public static final int lbl_howto = 2131296462;
		public static final int lbl_remote = 2131296463;
		public static final int lbl_screen = 2131296464;
		public static final int lbl_sn = 2131296465;
		public static final int lbl_timer = 2131296466;
		public static final int lbl_titlebar_hash = 2131296467;
		public static final int lbl_titlebar_songs_number = 2131296468;
		public static final int lbl_upload = 2131296469;
		public static final int left = 2131296470;
		public static final int light = 2131296471;
		public static final int line1 = 2131296472;
		public static final int line3 = 2131296473;
		public static final int linearLayout = 2131296474;
		public static final int linearLayout2 = 2131296475;
		public static final int linearLayout3 = 2131296476;
		public static final int listMode = 2131296477;
		public static final int list_item = 2131296478;
		public static final int ll_download = 2131296479;
		public static final int ll_fade = 2131296480;
		public static final int ll_how_to = 2131296481;
		public static final int ll_remote = 2131296482;
		public static final int ll_screen = 2131296483;
		public static final int ll_sn = 2131296484;
		public static final int ll_upload = 2131296485;
		public static final int masked = 2131296486;
		public static final int match_global_nicknames = 2131296487;
		public static final int media_actions = 2131296488;
		public static final int medium_next = 2131296489;
		public static final int menu_about = 2131296490;
		public static final int menu_controls = 2131296491;
		public static final int menu_diagnosticlog = 2131296492;
		public static final int menu_paid_keyboard = 2131296493;
		public static final int menu_remote = 2131296494;
		public static final int menu_settings = 2131296495;
		public static final int menu_special_keys = 2131296496;
		public static final int menu_start_stop_save = 2131296497;
		public static final int message = 2131296498;
		public static final int middle = 2131296499;
		public static final int mini = 2131296500;
		public static final int mtrl_child_content_container = 2131296501;
		public static final int mtrl_internal_children_alpha_tag = 2131296502;
		public static final int multiply = 2131296503;
		public static final int navigation_header_container = 2131296504;
		public static final int never = 2131296505;
		public static final int new_devices = 2131296506;
		public static final int none = 2131296507;
		public static final int normal = 2131296508;
		public static final int notification_background = 2131296509;
		public static final int notification_main_column = 2131296510;
		public static final int notification_main_column_container = 2131296511;
		public static final int omnibox_title_section = 2131296512;
		public static final int omnibox_url_section = 2131296513;
		public static final int onAttachStateChangeListener = 2131296514;
		public static final int onDateChanged = 2131296515;
		public static final int outline = 2131296516;
		public static final int ov_large_text_name = 2131296517;
		public static final int ov_medium_next = 2131296518;
		public static final int packed = 2131296519;
		public static final int paired_devices = 2131296520;
		public static final int parallax = 2131296521;
		public static final int parent = 2131296522;
		public static final int parentPanel = 2131296523;
		public static final int parent_matrix = 2131296524;
		public static final int pin = 2131296525;
		public static final int plain = 2131296526;
		public static final int play_list_activity_btn = 2131296527;
		public static final int play_list_add_btn = 2131296528;
		public static final int popup_all_playlist = 2131296529;
		public static final int popup_custom_time = 2131296530;
		public static final int popup_delete = 2131296531;
		public static final int popup_delete_toc = 2131296532;
		public static final int popup_dup = 2131296533;
		public static final int popup_remote_overlay = 2131296534;
		public static final int popup_set_toc = 2131296535;
		public static final int popup_set_toc_volume = 2131296536;
		public static final int popup_time_delay = 2131296537;
		public static final int popup_timer = 2131296538;
		public static final int popup_volume = 2131296539;
		public static final int preferences = 2131296540;
		public static final int progress = 2131296541;
		public static final int progress_circular = 2131296542;
		public static final int progress_horizontal = 2131296543;
		public static final int pymasde_es = 2131296544;
		public static final int pymasdeabout = 2131296545;
		public static final int radio = 2131296546;
		/**
		 * The only blank final outside the btn_ and tv_ groups. The static block sets it to
		 * 2131296547, between radio at 2131296546 and refresh at 2131296548. Like the other blank
		 * finals, callers read it at run time rather than having the value copied into their own
		 * class.
		 */
		static public final int recycler;
		public static final int refresh = 2131296548;
		public static final int remoteView = 2131296549;
		public static final int remote_on = 2131296550;
		public static final int rfc822 = 2131296551;
		public static final int right = 2131296552;
		public static final int right_icon = 2131296553;
		public static final int right_side = 2131296554;
		public static final int rl_music_info = 2131296555;
		public static final int rlactionbar = 2131296556;
		public static final int save_image_matrix = 2131296557;
		public static final int save_non_transition_alpha = 2131296558;
		public static final int save_scale_type = 2131296559;
		public static final int screen = 2131296560;
		public static final int scroll = 2131296561;
		public static final int scrollIndicatorDown = 2131296562;
		public static final int scrollIndicatorUp = 2131296563;
		public static final int scrollView = 2131296564;
		public static final int scrollable = 2131296565;
		public static final int search_badge = 2131296566;
		public static final int search_bar = 2131296567;
		public static final int search_button = 2131296568;
		public static final int search_close_btn = 2131296569;
		public static final int search_edit_frame = 2131296570;
		public static final int search_go_btn = 2131296571;
		public static final int search_mag_icon = 2131296572;
		public static final int search_plate = 2131296573;
		public static final int search_src_text = 2131296574;
		public static final int search_voice_btn = 2131296575;
		public static final int sec_remote_layout = 2131296576;
		public static final int sec_remote_on = 2131296577;
		public static final int seek_progress = 2131296578;
		public static final int seekbar_table = 2131296579;
		public static final int select_dialog_listview = 2131296580;
		public static final int selected = 2131296581;
		public static final int shortcut = 2131296582;
		public static final int showCustom = 2131296583;
		public static final int showHome = 2131296584;
		public static final int showTitle = 2131296585;
		public static final int smallLabel = 2131296586;
		public static final int snackbar_action = 2131296587;
		public static final int snackbar_text = 2131296588;
		public static final int snap = 2131296589;
		public static final int snapMargins = 2131296590;
		public static final int songCurrentDurationLabel = 2131296591;
		public static final int songProgressBar = 2131296592;
		public static final int songTitle = 2131296593;
		public static final int songTotalDurationLabel = 2131296594;
		public static final int song_number_button = 2131296595;
		public static final int spacer = 2131296596;
		public static final int spinner_long_click = 2131296597;
		public static final int spinner_short_click = 2131296598;
		public static final int split_action_bar = 2131296599;
		public static final int spread = 2131296600;
		public static final int spread_inside = 2131296601;
		public static final int src_atop = 2131296602;
		public static final int src_in = 2131296603;
		public static final int src_over = 2131296604;
		public static final int standard = 2131296605;
		public static final int start = 2131296606;
		public static final int status_bar_latest_event_content = 2131296607;
		public static final int stretch = 2131296608;
		public static final int submenuarrow = 2131296609;
		public static final int submit_area = 2131296610;
		public static final int system_song_vol = 2131296611;
		public static final int system_volume_values = 2131296612;
		public static final int tabMode = 2131296613;
		public static final int tag_transition_group = 2131296614;
		public static final int tag_unhandled_key_event_manager = 2131296615;
		public static final int tag_unhandled_key_listeners = 2131296616;
		public static final int text = 2131296617;
		public static final int text1 = 2131296618;
		public static final int text2 = 2131296619;
		public static final int textSpacerNoButtons = 2131296620;
		public static final int textSpacerNoTitle = 2131296621;
		public static final int textStart = 2131296622;
		public static final int textView = 2131296623;
		public static final int textView13 = 2131296624;
		public static final int textView14 = 2131296625;
		public static final int textView15 = 2131296626;
		public static final int textView2 = 2131296627;
		public static final int textView3 = 2131296628;
		public static final int textWatcher = 2131296629;
		public static final int text_input_password_toggle = 2131296630;
		public static final int textinput_counter = 2131296631;
		public static final int textinput_error = 2131296632;
		public static final int textinput_helper_text = 2131296633;
		public static final int textview_song_name = 2131296634;
		public static final int thing_proto = 2131296635;
		public static final int time = 2131296636;
		public static final int title = 2131296637;
		public static final int titleDividerNoCustom = 2131296638;
		public static final int title_left_text = 2131296639;
		public static final int title_new_devices = 2131296640;
		public static final int title_paired_devices = 2131296641;
		public static final int title_right_text = 2131296642;
		public static final int title_template = 2131296643;
		public static final int toolbar = 2131296644;
		public static final int top = 2131296645;
		public static final int topPanel = 2131296646;
		public static final int touch_outside = 2131296647;
		public static final int transition_current_scene = 2131296648;
		public static final int transition_layout_save = 2131296649;
		public static final int transition_position = 2131296650;
		public static final int transition_scene_layoutid_cache = 2131296651;
		public static final int transition_transform = 2131296652;
		public static final int tvSongTime = 2131296653;
		public static final int tvSongnumber = 2131296654;
		/**
		 * Blank final, set to 2131296655 in the static block, one above tvSongnumber. It starts a
		 * run of five blank finals, from tv_delay to tv_name, with consecutive values.
		 */
		static public final int tv_delay;
		/**
		 * Blank final, set to 2131296656 in the static block.
		 */
		static public final int tv_duration;
		/**
		 * Blank final, set to 2131296657 in the static block.
		 */
		static public final int tv_error;
		/**
		 * Blank final, set to 2131296658 in the static block.
		 */
		static public final int tv_message1;
		/**
		 * Blank final, set to 2131296659 in the static block. This ends the run right before
		 * tv_next_song_container at 2131296660.
		 */
		static public final int tv_name;
		public static final int tv_next_song_container = 2131296660;
		public static final int tv_not_synced = 2131296661;
		public static final int tv_play_list_name = 2131296662;
		public static final int tv_progress = 2131296663;
		/**
		 * Blank final, set to 2131296664 in the static block, between tv_progress at 2131296663
		 * and tv_song.
		 */
		static public final int tv_serial;
		/**
		 * Blank final, set to 2131296665 in the static block, directly below tv_synced at
		 * 2131296666.
		 */
		static public final int tv_song;
		public static final int tv_synced = 2131296666;
		/**
		 * Blank final, set to 2131296667 in the static block, one above tv_synced.
		 */
		static public final int tv_unit;
		/**
		 * Blank final, set to 2131296668 in the static block. It sits directly before tvdelay at
		 * 2131296669, which sorts after tv_volume because lowercase d has a higher character code
		 * than underscore.
		 */
		static public final int tv_volume;
		public static final int tvdelay = 2131296669;
		public static final int tvfoldername = 2131296670;
		public static final int tvtitle = 2131296671;
		public static final int tvvolume = 2131296672;
		public static final int txtDrawertxtHeader = 2131296673;
		public static final int txtDrawertxtHeader_currentactivity = 2131296674;
		public static final int txtTimerDay = 2131296675;
		public static final int txtTimerHour = 2131296676;
		public static final int txtTimerMinute = 2131296677;
		public static final int txtTimerSecond = 2131296678;
		public static final int txt_TimerDay = 2131296679;
		public static final int txt_TimerHour = 2131296680;
		public static final int txt_TimerMinute = 2131296681;
		public static final int txt_TimerSecond = 2131296682;
		public static final int txt_time = 2131296683;
		public static final int uniform = 2131296684;
		public static final int unlabeled = 2131296685;
		public static final int up = 2131296686;
		public static final int url = 2131296687;
		public static final int useLogo = 2131296688;
		public static final int vibrate_first = 2131296689;
		public static final int vibrate_second = 2131296690;
		public static final int view = 2131296691;
		public static final int view2 = 2131296692;
		public static final int view_offset_helper = 2131296693;
		public static final int visible = 2131296694;
		public static final int vol_value = 2131296695;
		public static final int volume_layout = 2131296696;
		public static final int volumebar = 2131296697;
		public static final int wide = 2131296698;
		public static final int withText = 2131296699;
		public static final int wrap = 2131296700;
		/**
		 * Last and highest value. 2131296701 minus 2131296256 plus one gives 446, the number of
		 * fields in Id.
		 */
		public static final int wrap_content = 2131296701;

		static {
			// Runs once when Id is initialized, after all the literal initializers above it. Each
			// of the twenty blank finals must be assigned exactly once here: leaving one out, or
			// assigning one twice, fails compilation. Changing a value here takes effect for
			// callers without recompiling them, whereas changing a literal-initialized field needs
			// every class that uses it to be recompiled, since those values are copied into the
			// callers.
			btn_action = 2131296303;
			btn_autoplay = 2131296304;
			btn_back = 2131296305;
			btn_bottom = 2131296307;
			btn_center = 2131296309;
			btn_left = 2131296316;
			// Together with btn_right below, fills the two gaps on either side of btn_resume at
			// 2131296324.
			btn_reset = 2131296323;
			btn_right = 2131296325;
			btn_side = 2131296328;
			btn_top = 2131296337;
			// Set apart from the btn_ assignments because its slot lies far later in the table,
			// after radio.
			recycler = 2131296547;
			// Begins the tv_ assignments. These cover 2131296655 through 2131296659, then
			// 2131296664, 2131296665, 2131296667 and 2131296668, matching the gaps among the
			// literal tv_ fields.
			tv_delay = 2131296655;
			tv_duration = 2131296656;
			tv_error = 2131296657;
			tv_message1 = 2131296658;
			tv_name = 2131296659;
			tv_serial = 2131296664;
			tv_song = 2131296665;
			tv_unit = 2131296667;
			// Last assignment. After it, every field in Id holds its final value.
			tv_volume = 2131296668;
		}
    }
}
