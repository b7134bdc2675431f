package androidx.core;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int alpha = 2130903040;
        public static final int font = 2130903049;
        public static final int fontProviderAuthority = 2130903050;
        public static final int fontProviderCerts = 2130903051;
        public static final int fontProviderFetchStrategy = 2130903052;
        public static final int fontProviderFetchTimeout = 2130903053;
        public static final int fontProviderPackage = 2130903054;
        public static final int fontProviderQuery = 2130903055;
        public static final int fontStyle = 2130903056;
        public static final int fontVariationSettings = 2130903057;
        public static final int fontWeight = 2130903058;
        public static final int ttcIndex = 2130903096;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2130968602;
        public static final int notification_icon_bg_color = 2130968603;
        public static final int ripple_material_light = 2130968610;
        public static final int secondary_text_default_material_light = 2130968617;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131034114;
        public static final int compat_button_inset_vertical_material = 2131034115;
        public static final int compat_button_padding_horizontal_material = 2131034116;
        public static final int compat_button_padding_vertical_material = 2131034117;
        public static final int compat_control_corner_material = 2131034118;
        public static final int compat_notification_large_icon_max_height = 2131034119;
        public static final int compat_notification_large_icon_max_width = 2131034120;
        public static final int notification_action_icon_size = 2131034146;
        public static final int notification_action_text_size = 2131034147;
        public static final int notification_big_circle_margin = 2131034148;
        public static final int notification_content_margin_start = 2131034149;
        public static final int notification_large_icon_height = 2131034150;
        public static final int notification_large_icon_width = 2131034151;
        public static final int notification_main_column_padding_top = 2131034152;
        public static final int notification_media_narrow_margin = 2131034153;
        public static final int notification_right_icon_size = 2131034154;
        public static final int notification_right_side_padding_top = 2131034155;
        public static final int notification_small_icon_background_padding = 2131034156;
        public static final int notification_small_icon_size_as_large = 2131034157;
        public static final int notification_subtext_size = 2131034158;
        public static final int notification_top_pad = 2131034159;
        public static final int notification_top_pad_large_text = 2131034160;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2131100271;
        public static final int notification_bg = 2131100272;
        public static final int notification_bg_low = 2131100273;
        public static final int notification_bg_low_normal = 2131100274;
        public static final int notification_bg_low_pressed = 2131100275;
        public static final int notification_bg_normal = 2131100276;
        public static final int notification_bg_normal_pressed = 2131100277;
        public static final int notification_icon_background = 2131100282;
        public static final int notification_template_icon_bg = 2131100287;
        public static final int notification_template_icon_low_bg = 2131100288;
        public static final int notification_tile_bg = 2131100289;
        public static final int notify_panel_notification_icon_bg = 2131100290;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 2131165187;
        public static final int action_divider = 2131165188;
        public static final int action_image = 2131165189;
        public static final int action_text = 2131165191;
        public static final int actions = 2131165192;
        public static final int async = 2131165225;
        public static final int blocking = 2131165229;
        public static final int chronometer = 2131165298;
        public static final int forever = 2131165364;
        public static final int icon = 2131165404;
        public static final int icon_group = 2131165405;
        public static final int info = 2131165415;
        public static final int italic = 2131165418;
        public static final int line1 = 2131165433;
        public static final int line3 = 2131165434;
        public static final int normal = 2131165507;
        public static final int notification_background = 2131165510;
        public static final int notification_main_column = 2131165511;
        public static final int notification_main_column_container = 2131165512;
        public static final int right_icon = 2131165576;
        public static final int right_side = 2131165577;
        public static final int tag_transition_group = 2131165701;
        public static final int tag_unhandled_key_event_manager = 2131165702;
        public static final int tag_unhandled_key_listeners = 2131165703;
        public static final int text = 2131165705;
        public static final int text2 = 2131165706;
        public static final int time = 2131165712;
        public static final int title = 2131165715;
    }

    public static final class integer {
        private integer() {}

        public static final int status_bar_notification_info_maxnum = 2131230721;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131296316;
        public static final int notification_action_tombstone = 2131296317;
        public static final int notification_template_custom_big = 2131296324;
        public static final int notification_template_icon_group = 2131296325;
        public static final int notification_template_part_chronometer = 2131296329;
        public static final int notification_template_part_time = 2131296330;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 2131493073;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131558404;
        public static final int TextAppearance_Compat_Notification_Info = 2131558405;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558407;
        public static final int TextAppearance_Compat_Notification_Time = 2131558410;
        public static final int TextAppearance_Compat_Notification_Title = 2131558412;
        public static final int Widget_Compat_NotificationActionContainer = 2131558415;
        public static final int Widget_Compat_NotificationActionText = 2131558416;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130903040};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = new int[]{2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903049, 2130903056, 2130903057, 2130903058, 2130903096};
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
    }
}
