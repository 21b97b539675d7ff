package com.dorvonor.app;

public final class R {

    public static final class mipmap {
        public static int ic_launcher = 2131034112;
        public static int ic_launcher_round = 2131034113;

        private mipmap() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2130837512;
        public static int ic_notification = 2130837513;
        public static int ic_widget_drop = 2130837514;
        public static int header_water_background = 2130837511;
        public static int button_primary = 2130837505;
        public static int button_outline = 2130837504;
        public static int button_soft = 2130837506;
        public static int progress_water = 2130837516;
        public static int input_background = 2130837515;
        public static int card_background = 2130837507;
        public static int card_background_blue = 2130837508;
        public static int card_metric_background = 2130837509;
        public static int dialog_background = 2130837510;
        public static int soft_ivory_background = 2130837517;
        public static int success_background = 2130837518;
        public static int widget_background = 2130837519;
        public static int widget_button_left = 2130837520;
        public static int widget_button_right = 2130837521;

        private drawable() {}
    }

    public static final class color {
        public static int water_blue_dark = 2131296264;
        public static int water_blue = 2131296263;
        public static int water_blue_soft = 2131296265;
        public static int bg_ivory = 2131296256;
        public static int card_white = 2131296257;
        public static int text_primary = 2131296260;
        public static int text_secondary = 2131296261;
        public static int success = 2131296259;
        public static int warning = 2131296262;
        public static int ic_launcher_background = 2131296258;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131099648;

        private string() {}
    }

    public static final class layout {
        public static int activity_main = 2130968576;
        public static int widget_layout = 2130968577;
        public static int widget_layout_large = 2130968578;
        public static int widget_layout_medium = 2130968579;
        public static int widget_layout_small = 2130968580;

        private layout() {}
    }

    public static final class id {
        public static int widgetTitle = 2130903077;
        public static int widgetProgress = 2130903074;
        public static int btnWidgetMinus = 2130903049;
        public static int btnWidgetPlus = 2130903050;
        public static int widgetDrop = 2130903073;
        public static int headerWater = 2130903058;
        public static int txtSips = 2130903070;
        public static int txtNextSip = 2130903069;
        public static int txtConsumed = 2130903067;
        public static int txtDailyGoal = 2130903068;
        public static int txtCompletedMessage = 2130903066;
        public static int progressBar = 2130903060;
        public static int btnDrinkSip = 2130903043;
        public static int btnUndo = 2130903048;
        public static int btnAdd150 = 2130903040;
        public static int btnAdd250 = 2130903041;
        public static int btnAdd500 = 2130903042;
        public static int cardStart = 2130903052;
        public static int cardToday = 2130903053;
        public static int btnToggleSettings = 2130903047;
        public static int cardSettings = 2130903051;
        public static int edtWeight = 2130903057;
        public static int spinnerActivity = 2130903062;
        public static int spinnerWeather = 2130903063;
        public static int edtSipSize = 2130903055;
        public static int edtAge = 2130903054;
        public static int edtSleepTime = 2130903056;
        public static int switchReminders = 2130903064;
        public static int btnStartDay = 2130903046;
        public static int btnSaveSettings = 2130903045;
        public static int widgetSpacer = 2130903076;
        public static int layoutLastSips = 2130903059;
        public static int rootScroll = 2130903061;
        public static int widgetButtonsRow = 2130903072;
        public static int txtAppTitle = 2130903065;
        public static int widgetRoot = 2130903075;
        public static int txtSubtitle = 2130903071;
        public static int btnInfo = 2130903044;

        private id() {}
    }

    public static final class xml {
        public static int widget_info = 2131230720;

        private xml() {}
    }

    public static final class style {
        public static int Theme_Dorvonor = 2131165186;
        public static int DorvonorLabel = 2131165185;
        public static int DorvonorInput = 2131165184;

        private style() {}
    }

    private R() {}
}
