package com.dorrobex.A6961908129125;

public final class R {

	public static final class style {
		public static final int AppBaseTheme = 0x7f0c001b;
		public static final int AppTheme = 0x7f0c001c;
		public static final int Scroller = 0x7f0c001e;
		public static final int btn = 0x7f0c000d;
		public static final int CustomTheme = 0x7f0c001a;
		public static final int CustomWindowTitleBackground = 0x7f0c0019;
		public static final int MyDialogStyleBottom = 0x7f0c0018;
		public static final int AnimBottom = 0x7f0c0017;
		public static final int DialogText = 0x7f0c0015;
		public static final int DialogText_Title = 0x7f0c0016;
		public static final int SeekBar = 0x7f0c0014;
		public static final int dialog_title_style = 0x7f0c0013;
		public static final int LoadingDialog = 0x7f0c0012;
		public static final int CustomProgressDialogTheme = 0x7f0c000f;
		public static final int ActionBar = 0x7f0c0007;
		public static final int ActionBarItem = 0x7f0c0008;
		public static final int ActionBarHomeItem = 0x7f0c0009;
		public static final int Widget_GifView = 0x7f0c0000;
		public static final int menu_labels_style = 0x7f0c000c;
		public static final int ActionBarHomeLogo = 0x7f0c000a;
		public static final int title_bar = 0x7f0c000e;
		public static final int ActionBarProgressBar = 0x7f0c000b;
		public static final int AndroidImageSlider_Corner_Oval_Orange = 0x7f0c0001;
		public static final int AndroidImageSlider_Attractive_Rect_Blue = 0x7f0c0002;
		public static final int cust_dialog = 0x7f0c0011;
		public static final int DashboardButton = 0x7f0c0006;
		public static final int AndroidImageSlider_Magnifier_Oval_Black = 0x7f0c0005;
		public static final int Splash = 0x7f0c0003;
		public static final int custom_dialog = 0x7f0c0004;
		public static final int CustomDialogTheme = 0x7f0c001f;
		public static final int chat_content_date_style = 0x7f0c0021;
		public static final int chat_text_date_style = 0x7f0c0023;
		public static final int chat_text_name_style = 0x7f0c0022;
		public static final int devide_line_eee = 0x7f0c0020;
		public static final int story_tab = 0x7f0c001d;
		public static final int NavPage = 0x7f0c0024;
		public static final int MMTitle = 0x7f0c0025;
		public static final int MMTitleButton = 0x7f0c0026;
		public static final int MMFooter = 0x7f0c0027;
		public static final int MMBody = 0x7f0c0028;
		public static final int MMScroll = 0x7f0c0029;
		public static final int MMBlock = 0x7f0c002a;
		public static final int MMSplit = 0x7f0c002b;
		public static final int MMLabelSplit = 0x7f0c002c;
		public static final int MMEditText = 0x7f0c002d;
		public static final int MMLine = 0x7f0c002e;
		public static final int MMLineEditText = 0x7f0c002f;
		public static final int MMMultiLineEditText = 0x7f0c0030;
		public static final int MMLineEditPass = 0x7f0c0031;
		public static final int MMButton = 0x7f0c0032;
		public static final int MMCheckBox = 0x7f0c0033;
		public static final int MMToolbarButton = 0x7f0c0035;
		public static final int MMLineButton = 0x7f0c0034;
		public static final int MMLineActionButton = 0x7f0c0036;
		public static final int MMFriendListItem = 0x7f0c003d;
		public static final int MMLabel = 0x7f0c0038;
		public static final int MMLineLabel = 0x7f0c0039;
		public static final int MMBriefText = 0x7f0c0037;
		public static final int MMDivider = 0x7f0c003b;
		public static final int MMLogin = 0x7f0c003a;
		public static final int MMListItem = 0x7f0c003c;
		public static final int MMListCatalog = 0x7f0c003e;
		public static final int MMFontPreferenceProfile = 0x7f0c0043;
		public static final int MMFontPreferenceLarge = 0x7f0c0044;
		public static final int MMFontPreferenceSmall = 0x7f0c0045;
		public static final int MMFontPreferenceSummary = 0x7f0c0046;
		public static final int MMFontEmptyMsgLarge = 0x7f0c0047;
		public static final int MMFontTitleInList = 0x7f0c0040;
		public static final int MMFontTipInList = 0x7f0c0041;
		public static final int MMFontTimeInList = 0x7f0c0042;
		public static final int ChoicePreferenceButton = 0x7f0c003f;
		public static final int MMPreferenceTextLarge = 0x7f0c0048;
		public static final int MMPreferenceTextSmall = 0x7f0c0049;
		public static final int TitleText = 0x7f0c0056;
		public static final int ChattingUISplit = 0x7f0c004a;
		public static final int ChattingUIText = 0x7f0c004b;
		public static final int ChattingUIVoiceLength = 0x7f0c004d;
		public static final int ChattingUIFMessageText = 0x7f0c004c;
		public static final int ChattingUIMailSenderText = 0x7f0c004e;
		public static final int ChattingUISenderText = 0x7f0c004f;
		public static final int ChattingUIThumbnail = 0x7f0c0051;
		public static final int ChattingUIWordCount = 0x7f0c0052;
		public static final int ChattingUISystem = 0x7f0c0053;
		public static final int ChattingUIContent = 0x7f0c0050;
		public static final int HyperText = 0x7f0c0054;
		public static final int DataSheetAnimation = 0x7f0c0055;
		public static final int Dialog = 0x7f0c0057;
		public static final int CustomAlertDialogStyle = 0x7f0c0010;
	}

	public static final class styleable {
		public static final int[] ScrollLayout = {
			0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6
		};
		public static final int ScrollLayout_labelerClass = 0;
		public static final int ScrollLayout_labelerFormat = 1;
		public static final int ScrollLayout_childWidth = 2;
		public static final int ScrollLayout_childHeight = 3;
		public static final int[] ActionBar = {
			0x7f01004f
		};
		public static final int ActionBar_title = 0;
		public static final int[] CircularSeekBar = {
			0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
			0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
			0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
			0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
			0x7f010028
		};
		public static final int CircularSeekBar_progress = 0;
		public static final int CircularSeekBar_max = 1;
		public static final int CircularSeekBar_move_outside_circle = 2;
		public static final int CircularSeekBar_maintain_equal_circle = 3;
		public static final int CircularSeekBar_use_custom_radii = 4;
		public static final int CircularSeekBar_lock_enabled = 5;
		public static final int CircularSeekBar_circle_x_radius = 6;
		public static final int CircularSeekBar_circle_y_radius = 7;
		public static final int CircularSeekBar_circle_stroke_width = 8;
		public static final int CircularSeekBar_pointer_radius = 9;
		public static final int CircularSeekBar_pointer_halo_width = 10;
		public static final int CircularSeekBar_pointer_halo_border_width = 11;
		public static final int CircularSeekBar_circle_color = 12;
		public static final int CircularSeekBar_circle_progress_color = 13;
		public static final int CircularSeekBar_pointer_color = 14;
		public static final int CircularSeekBar_pointer_halo_color = 15;
		public static final int CircularSeekBar_pointer_halo_color_ontouch = 16;
		public static final int CircularSeekBar_pointer_alpha_ontouch = 17;
		public static final int CircularSeekBar_start_angle = 18;
		public static final int CircularSeekBar_end_angle = 19;
		public static final int CircularSeekBar_circle_fill = 20;
		public static final int[] Animator = {
			0x01010141, 0x01010198, 0x010101be, 0x010101bf,
			0x010101c0, 0x7f01006a, 0x7f01006b, 0x7f01007c
		};
		public static final int Animator_android_interpolator = 0;
		public static final int Animator_android_duration = 1;
		public static final int Animator_android_startOffset = 2;
		public static final int Animator_android_repeatCount = 3;
		public static final int Animator_android_repeatMode = 4;
		public static final int Animator_vc_valueFrom = 5;
		public static final int Animator_vc_valueTo = 6;
		public static final int Animator_vc_valueType = 7;
		public static final int[] SelectorView = {
			0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d
		};
		public static final int SelectorView_maxVisibleCount = 0;
		public static final int SelectorView_visibleCount = 1;
		public static final int SelectorView_loop = 2;
		public static final int SelectorView_textColor = 3;
		public static final int[] WeekView = {
			0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb,
			0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0,
			0x7f0100c1, 0x7f0100c2, 0x7f0100c3, 0x7f0100c4, 0x7f0100c5,
			0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9, 0x7f0100ca,
			0x7f0100cb, 0x7f0100cc
		};
		public static final int WeekView_firstDayOfWeek = 0;
		public static final int WeekView_hourHeight = 1;
		public static final int WeekView_textSize = 2;
		public static final int WeekView_eventTextSize = 3;
		public static final int WeekView_columnGap = 6;
		public static final int WeekView_headerRowPadding = 5;
		public static final int WeekView_headerColumnPadding = 4;
		public static final int WeekView_headerColumnTextColor = 7;
		public static final int WeekView_noOfVisibleDays = 8;
		public static final int WeekView_headerRowBackgroundColor = 9;
		public static final int WeekView_dayBackgroundColor = 10;
		public static final int WeekView_hourSeparatorColor = 11;
		public static final int WeekView_todayBackgroundColor = 12;
		public static final int WeekView_todayHeaderTextColor = 13;
		public static final int WeekView_hourSeparatorHeight = 14;
		public static final int WeekView_eventTextColor = 15;
		public static final int WeekView_eventPadding = 16;
		public static final int WeekView_headerColumnBackground = 17;
		public static final int WeekView_dayNameLength = 18;
		public static final int WeekView_overlappingEventGap = 19;
		public static final int WeekView_eventMarginVertical = 20;
		public static final int WeekView_xScrollingSpeed = 21;
		public static final int[] VectorDrawableGroup = {
			0x01010003, 0x010101b5, 0x010101b6, 0x01010324,
			0x01010325, 0x01010326, 0x7f01006f, 0x7f010070
		};
		public static final int VectorDrawableGroup_android_name = 0;
		public static final int VectorDrawableGroup_android_pivotX = 1;
		public static final int VectorDrawableGroup_android_pivotY = 2;
		public static final int VectorDrawableGroup_android_scaleX = 3;
		public static final int VectorDrawableGroup_android_scaleY = 4;
		public static final int VectorDrawableGroup_android_rotation = 5;
		public static final int VectorDrawableGroup_vc_translateX = 6;
		public static final int VectorDrawableGroup_vc_translateY = 7;
		public static final int[] AnimatedVectorDrawable = {
			0x01010199
		};
		public static final int AnimatedVectorDrawable_android_drawable = 0;
		public static final int[] AnimatedVectorDrawableTarget = {
			0x01010003, 0x010101cd
		};
		public static final int AnimatedVectorDrawableTarget_android_name = 0;
		public static final int AnimatedVectorDrawableTarget_android_animation = 1;
		public static final int[] RippleView = {
			0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083,
			0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088
		};
		public static final int RippleView_rv_alpha = 0;
		public static final int RippleView_rv_framerate = 1;
		public static final int RippleView_rv_rippleDuration = 2;
		public static final int RippleView_rv_zoomDuration = 3;
		public static final int RippleView_rv_color = 4;
		public static final int RippleView_rv_centered = 5;
		public static final int RippleView_rv_type = 6;
		public static final int RippleView_rv_ripplePadding = 7;
		public static final int RippleView_rv_zoom = 8;
		public static final int RippleView_rv_zoomScale = 9;
		public static final int[] CircleImageView = {
			0x7f010089, 0x7f01008a
		};
		public static final int CircleImageView_civ_darken = 0;
		public static final int CircleImageView_civ_enable_border = 1;
		public static final int[] CircleImageView4Radio = {
			0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e
		};
		public static final int CircleImageView4Radio_border_width = 0;
		public static final int CircleImageView4Radio_border_color = 1;
		public static final int CircleImageView4Radio_background = 2;
		public static final int CircleImageView4Radio_darken = 3;
		public static final int[] CircleProgress = {
			0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092, 0x7f010093,
			0x7f010094, 0x7f010095, 0x7f010096
		};
		public static final int CircleProgress_circle_progress = 0;
		public static final int CircleProgress_circle_max = 1;
		public static final int CircleProgress_circle_unfinished_color = 2;
		public static final int CircleProgress_circle_finished_color = 3;
		public static final int CircleProgress_circle_text_size = 4;
		public static final int CircleProgress_circle_text_color = 5;
		public static final int CircleProgress_circle_prefix_text = 6;
		public static final int CircleProgress_circle_suffix_text = 7;
		public static final int[] VectorDrawable = {
			0x01010003, 0x01010155, 0x01010159, 0x0101031f,
			0x7f010066, 0x7f010067, 0x7f010068, 0x7f01006d,
			0x7f01006e
		};
		public static final int VectorDrawable_android_name = 0;
		public static final int VectorDrawable_android_height = 1;
		public static final int VectorDrawable_android_width = 2;
		public static final int VectorDrawable_android_alpha = 3;
		public static final int VectorDrawable_vc_tintMode = 4;
		public static final int VectorDrawable_vc_autoMirrored = 5;
		public static final int VectorDrawable_vc_tint = 6;
		public static final int VectorDrawable_vc_viewportWidth = 7;
		public static final int VectorDrawable_vc_viewportHeight = 8;
		public static final int[] CustomImageView = {
			0x7f010050, 0x7f010051, 0x7f010052
		};
		public static final int CustomImageView_custom_border_width = 0;
		public static final int CustomImageView_custom_border_color = 1;
		public static final int CustomImageView_custom_border_overlay = 2;
		public static final int[] FloatingActionButton = {
			0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059,
			0x7f01005a, 0x7f01005b
		};
		public static final int FloatingActionButton_fab_colorPressed = 0;
		public static final int FloatingActionButton_fab_colorDisabled = 1;
		public static final int FloatingActionButton_fab_colorNormal = 2;
		public static final int FloatingActionButton_fab_icon = 3;
		public static final int FloatingActionButton_fab_size = 4;
		public static final int FloatingActionButton_fab_title = 5;
		public static final int FloatingActionButton_fab_stroke_visible = 6;
		public static final int[] MusicPlayView2 = {
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
			0x7f01000d, 0x7f01000e
		};
		public static final int MusicPlayView2_rb_color = 0;
		public static final int MusicPlayView2_rb_strokeWidth = 1;
		public static final int MusicPlayView2_rb_radius = 2;
		public static final int MusicPlayView2_rb_duration = 3;
		public static final int MusicPlayView2_rb_rippleAmount = 4;
		public static final int MusicPlayView2_rb_scale = 5;
		public static final int MusicPlayView2_rb_type = 6;
		public static final int[] PagerIndicator = {
			0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
			0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038,
			0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
			0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042,
			0x7f010043, 0x7f010044
		};
		public static final int PagerIndicator_visibility = 0;
		public static final int PagerIndicator_shape = 1;
		public static final int PagerIndicator_selected_color = 2;
		public static final int PagerIndicator_unselected_color = 3;
		public static final int PagerIndicator_selected_drawable = 4;
		public static final int PagerIndicator_unselected_drawable = 5;
		public static final int PagerIndicator_selected_width = 6;
		public static final int PagerIndicator_selected_height = 7;
		public static final int PagerIndicator_unselected_width = 8;
		public static final int PagerIndicator_unselected_height = 9;
		public static final int PagerIndicator_padding_left = 10;
		public static final int PagerIndicator_padding_right = 11;
		public static final int PagerIndicator_padding_top = 12;
		public static final int PagerIndicator_padding_bottom = 13;
		public static final int PagerIndicator_selected_padding_left = 14;
		public static final int PagerIndicator_selected_padding_right = 15;
		public static final int PagerIndicator_selected_padding_top = 16;
		public static final int PagerIndicator_selected_padding_bottom = 17;
		public static final int PagerIndicator_unselected_padding_left = 18;
		public static final int PagerIndicator_unselected_padding_right = 19;
		public static final int PagerIndicator_unselected_padding_top = 20;
		public static final int PagerIndicator_unselected_padding_bottom = 21;
		public static final int[] DonutProgress = {
			0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b,
			0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0,
			0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5
		};
		public static final int DonutProgress_donut_progress = 0;
		public static final int DonutProgress_donut_max = 1;
		public static final int DonutProgress_donut_unfinished_color = 2;
		public static final int DonutProgress_donut_finished_color = 3;
		public static final int DonutProgress_donut_finished_stroke_width = 4;
		public static final int DonutProgress_donut_unfinished_stroke_width = 5;
		public static final int DonutProgress_donut_text_size = 6;
		public static final int DonutProgress_donut_text_color = 7;
		public static final int DonutProgress_donut_prefix_text = 8;
		public static final int DonutProgress_donut_suffix_text = 9;
		public static final int DonutProgress_donut_text = 10;
		public static final int DonutProgress_donut_background_color = 11;
		public static final int DonutProgress_donut_inner_bottom_text = 12;
		public static final int DonutProgress_donut_inner_bottom_text_size = 13;
		public static final int DonutProgress_donut_inner_bottom_text_color = 14;
		public static final int[] AddFloatingActionButton = {
			0x7f01005c
		};
		public static final int AddFloatingActionButton_fab_plusIconColor = 0;
		public static final int[] CircularImageView = {
			0x7f01007d, 0x7f01007e
		};
		public static final int CircularImageView_civ_border_color = 0;
		public static final int CircularImageView_civ_border_width = 1;
		public static final int[] RoundedImageView = {
			0x7f010053, 0x7f010054
		};
		public static final int RoundedImageView_bottom_shadowEnabled = 0;
		public static final int RoundedImageView_gradient_Enabled = 1;
		public static final int[] RoundProgressBar = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
			0x7f010005, 0x7f010006, 0x7f010007
		};
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_roundtextColor = 3;
		public static final int RoundProgressBar_roundtextSize = 4;
		public static final int RoundProgressBar_rpb_max = 5;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_style = 7;
		public static final int[] VectorDrawableClipPath = {
			0x01010003, 0x7f010069
		};
		public static final int VectorDrawableClipPath_android_name = 0;
		public static final int VectorDrawableClipPath_vc_pathData = 1;
		public static final int ColorOptionsView_backgroundColor = 0;
		public static final int[] ColorOptionsView = {
			0x7f010065
		};
		public static final int[] SliderLayout = {
			0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c
		};
		public static final int SliderLayout_indicator_visibility = 0;
		public static final int SliderLayout_auto_cycle = 1;
		public static final int SliderLayout_pager_animation = 2;
		public static final int SliderLayout_pager_animation_span = 3;
		public static final int[] VectorDrawablePath = {
			0x01010003, 0x7f010069, 0x7f010071, 0x7f010072,
			0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076,
			0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a,
			0x7f01007b
		};
		public static final int VectorDrawablePath_android_name = 0;
		public static final int VectorDrawablePath_vc_pathData = 1;
		public static final int VectorDrawablePath_vc_strokeWidth = 2;
		public static final int VectorDrawablePath_vc_strokeColor = 3;
		public static final int VectorDrawablePath_vc_strokeAlpha = 4;
		public static final int VectorDrawablePath_vc_fillColor = 5;
		public static final int VectorDrawablePath_vc_fillAlpha = 6;
		public static final int VectorDrawablePath_vc_trimPathStart = 7;
		public static final int VectorDrawablePath_vc_trimPathEnd = 8;
		public static final int VectorDrawablePath_vc_trimPathOffset = 9;
		public static final int VectorDrawablePath_vc_strokeLineCap = 10;
		public static final int VectorDrawablePath_vc_strokeLineJoin = 11;
		public static final int VectorDrawablePath_vc_strokeMiterLimit = 12;
		public static final int[] ArcProgress = {
			0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa,
			0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af,
			0x7f0100b0, 0x7f0100b1, 0x7f0100b2
		};
		public static final int ArcProgress_arc_progress = 0;
		public static final int ArcProgress_arc_angle = 1;
		public static final int ArcProgress_arc_stroke_width = 2;
		public static final int ArcProgress_arc_max = 3;
		public static final int ArcProgress_arc_unfinished_color = 4;
		public static final int ArcProgress_arc_finished_color = 5;
		public static final int ArcProgress_arc_text_size = 6;
		public static final int ArcProgress_arc_text_color = 7;
		public static final int ArcProgress_arc_suffix_text = 8;
		public static final int ArcProgress_arc_suffix_text_size = 9;
		public static final int ArcProgress_arc_suffix_text_padding = 10;
		public static final int ArcProgress_arc_bottom_text = 11;
		public static final int ArcProgress_arc_bottom_text_size = 12;
		public static final int[] AutoResizeTextView = {
			0x7f01002d, 0x7f01002e
		};
		public static final int AutoResizeTextView_maxTextSize = 0;
		public static final int AutoResizeTextView_minTextSize = 1;
		public static final int[] PropertyAnimator = {
			0x7f010069, 0x7f01006c
		};
		public static final int PropertyAnimator_vc_pathData = 0;
		public static final int PropertyAnimator_vc_propertyName = 1;
		public static final int[] SvgMaskedImageView = {
			0x7f01000f, 0x7f010010
		};
		public static final int SvgMaskedImageView_mask = 0;
		public static final int SvgMaskedImageView_smi_border_color = 1;
		public static final int[] CustomTheme = {
			0x7f010011
		};
		public static final int CustomTheme_gifViewStyle = 0;
		public static final int[] Themes = {
			0x7f010045, 0x7f010046
		};
		public static final int Themes_SliderStyle = 0;
		public static final int Themes_PagerIndicatorStyle = 1;
		public static final int[] RefreshableView = {
			0x7f01004e
		};
		public static final int RefreshableView_layoutId = 0;
		public static final int[] FloatingActionsMenu = {
			0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061,
			0x7f010062, 0x7f010063, 0x7f010064
		};
		public static final int FloatingActionsMenu_fab_addButtonColorPressed = 0;
		public static final int FloatingActionsMenu_fab_addButtonColorNormal = 1;
		public static final int FloatingActionsMenu_fab_addButtonSize = 2;
		public static final int FloatingActionsMenu_fab_addButtonPlusIconColor = 3;
		public static final int FloatingActionsMenu_fab_addButtonStrokeVisible = 4;
		public static final int FloatingActionsMenu_fab_labelStyle = 5;
		public static final int FloatingActionsMenu_fab_labelsPosition = 6;
		public static final int FloatingActionsMenu_fab_expandDirection = 7;
		public static final int[] GifView = {
			0x7f010012, 0x7f010013
		};
		public static final int GifView_gif = 0;
		public static final int GifView_paused = 1;
	}
}
