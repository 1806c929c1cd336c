package com.letv.recorder.letvrecorderskin;

public final class R {

    public static final class attr {
        public static final int cameraId = 2130772294;
        public static final int foceView = 2130772298;
        public static final int isFirstMachine = 2130772304;
        public static final int isLanscape = 2130772291;
        public static final int isNetResume = 2130772303;
        public static final int isOnAnimation = 2130772297;
        public static final int isOnTouch = 2130772296;
        public static final int isOpenGestureZoom = 2130772308;
        public static final int isResume = 2130772302;
        public static final int isVolumeGain = 2130772301;
        public static final int mirror = 2130772307;
        public static final int pushTitle = 2130772300;
        public static final int surfaceHeight = 2130772306;
        public static final int surfaceWidth = 2130772305;
        public static final int updateLogFile = 2130772299;
        public static final int videoBitrate = 2130772295;
        public static final int videoHeight = 2130772293;
        public static final int videoWidth = 2130772292;
    }

    public static final class color {
        public static final int filter_color_blue = 2131492927;
        public static final int filter_color_blue_dark = 2131492928;
        public static final int filter_color_blue_dark_dark = 2131492929;
        public static final int filter_color_brown_light = 2131492930;
        public static final int filter_color_grey_light = 2131492931;
        public static final int letv_recorder_background_gray = 2131492945;
        public static final int letv_recorder_dialog_button_background = 2131492946;
        public static final int letv_recorder_fade_background = 2131492947;
        public static final int letv_recorder_text_blue_color = 2131492948;
        public static final int letv_recorder_text_color = 2131492949;
    }

    public static final class dimen {
        public static final int letv_recorder_bottom_text_size = 2131296361;
        public static final int letv_recorder_change_cam_margin = 2131296362;
        public static final int letv_recorder_left_arraw_margin = 2131296363;
        public static final int letv_recorder_machine_item_gap = 2131296364;
        public static final int letv_recorder_machine_item_width = 2131296365;
        public static final int letv_recorder_top_title_size = 2131296366;
    }

    public static final class drawable {
        public static final int btn_filter_cancle = 2130837616;
        public static final int btn_filter_save = 2130837617;
        public static final int filter_thumb_beautyskin = 2130837796;
        public static final int filter_thumb_calm = 2130837797;
        public static final int filter_thumb_nostalgia = 2130837798;
        public static final int filter_thumb_original = 2130837799;
        public static final int filter_thumb_romance = 2130837800;
        public static final int filter_thumb_warm = 2130837801;
        public static final int icon_chat_zb = 2130837861;
        public static final int img_shadow = 2130837963;
        public static final int le_recorder_angle_back = 2130837983;
        public static final int letv_focus_auto = 2130837984;
        public static final int letv_recorder_angle_blue = 2130837985;
        public static final int letv_recorder_angle_gray = 2130837986;
        public static final int letv_recorder_angle_white = 2130837987;
        public static final int letv_recorder_arrow = 2130837988;
        public static final int letv_recorder_flash_close_gray = 2130837989;
        public static final int letv_recorder_flash_light_close = 2130837990;
        public static final int letv_recorder_flash_light_open = 2130837991;
        public static final int letv_recorder_mirror_close = 2130837992;
        public static final int letv_recorder_mirror_open = 2130837993;
        public static final int letv_recorder_open = 2130837994;
        public static final int letv_recorder_postposition_camera = 2130837995;
        public static final int letv_recorder_postposition_filter = 2130837996;
        public static final int letv_recorder_stop = 2130837997;
        public static final int letv_recorder_thumd = 2130837998;
        public static final int letv_recorder_voise_close = 2130837999;
        public static final int letv_recorder_voise_open = 2130838000;
        public static final int letv_recorder_zoom_add = 2130838001;
        public static final int letv_recorder_zoom_decrease = 2130838002;
        public static final int letv_recorder_zoom_slider = 2130838003;
        public static final int letv_recorder_zoom_style = 2130838004;
        public static final int selector_filter_selected = 2130838159;
        public static final int shadow = 2130838181;
    }

    public static final class id {
        public static final int btn_filter_cancle = 2131559361;
        public static final int btn_filter_save = 2131559363;
        public static final int btn_filter_tips = 2131559362;
        public static final int camera_surface_view = 2131559371;
        public static final int chat_listView = 2131559376;
        public static final int container = 2131558868;
        public static final int et_chat = 2131558625;
        public static final int filter_root = 2131559345;
        public static final int filter_thumb_image = 2131559346;
        public static final int filter_thumb_selected = 2131559347;
        public static final int filter_thumb_selected_bg = 2131559348;
        public static final int filter_thumb_selected_icon = 2131559349;
        public static final int imgB_back = 2131559381;
        public static final int imgV_flashlight = 2131559352;
        public static final int imgV_mirror = 2131559356;
        public static final int imgV_open = 2131559351;
        public static final int imgV_postposition_camera = 2131559354;
        public static final int imgV_postposition_filter = 2131559355;
        public static final int imgV_thumd = 2131559383;
        public static final int imgV_voice = 2131559353;
        public static final int img_chat_msg = 2131559350;
        public static final int include_bottom_skin = 2131559374;
        public static final int include_chat_view = 2131559375;
        public static final int iv_zoom_add = 2131559379;
        public static final int iv_zoom_decrease = 2131559378;
        public static final int letv_recorder_dialog_negtive = 2131559359;
        public static final int letv_recorder_dialog_positive = 2131559358;
        public static final int letv_recorder_dialog_text = 2131559357;
        public static final int letv_recorder_grid_view_container = 2131559365;
        public static final int letv_recorder_machine_four = 2131559369;
        public static final int letv_recorder_machine_one = 2131559366;
        public static final int letv_recorder_machine_three = 2131559368;
        public static final int letv_recorder_machine_two = 2131559367;
        public static final int ll_filter_list = 2131559364;
        public static final int right = 2131558626;
        public static final int rl_skin_root = 2131559372;
        public static final int rl_surface_root = 2131559370;
        public static final int rl_test = 2131559360;
        public static final int rl_zoom_seek_bar = 2131559377;
        public static final int seekB_zoom = 2131559380;
        public static final int top_container = 2131559373;
        public static final int tv_rec = 2131559382;
        public static final int tv_send = 2131558627;
        public static final int tv_time = 2131558943;
        public static final int tv_title = 2131558552;
    }

    public static final class layout {
        public static final int chat_view = 2130968627;
        public static final int le_filter_item_layout = 2130968834;
        public static final int le_recorder_bottom_skin_layout = 2130968835;
        public static final int le_recorder_common_dialog = 2130968836;
        public static final int le_recorder_filter_list = 2130968837;
        public static final int le_recorder_machine_layout = 2130968838;
        public static final int le_recorder_skin_view = 2130968839;
        public static final int le_recorder_top_skin_layout = 2130968840;
    }

    public static final class string {
        public static final int action_settings = 2131230920;
        public static final int filter_antique = 2131231080;
        public static final int filter_beauty_skin = 2131231081;
        public static final int filter_calm = 2131231082;
        public static final int filter_healthy = 2131231083;
        public static final int filter_none = 2131231084;
        public static final int filter_nostalgia = 2131231085;
        public static final int filter_romance = 2131231086;
        public static final int filter_soft = 2131231087;
        public static final int filter_warm = 2131231088;
        public static final int filter_whiten_skin = 2131231089;
        public static final int hello_world = 2131231109;
    }

    public static final class style {
        public static final int letvRecorderDialog = 2131362178;
    }

    public static final class styleable {
        public static final int[] publisher_skin = {2130772291, 2130772292, 2130772293, 2130772294, 2130772295, 2130772296, 2130772297, 2130772298, 2130772299, 2130772300, 2130772301, 2130772302, 2130772303, 2130772304, 2130772305, 2130772306, 2130772307, 2130772308};
        public static final int publisher_skin_isNetResume = 12;
        public static final int publisher_skin_isLanscape = 0;
        public static final int publisher_skin_videoWidth = 1;
        public static final int publisher_skin_videoHeight = 2;
        public static final int publisher_skin_cameraId = 3;
        public static final int publisher_skin_videoBitrate = 4;
        public static final int publisher_skin_isOnTouch = 5;
        public static final int publisher_skin_isOnAnimation = 6;
        public static final int publisher_skin_foceView = 7;
        public static final int publisher_skin_updateLogFile = 8;
        public static final int publisher_skin_pushTitle = 9;
        public static final int publisher_skin_isVolumeGain = 10;
        public static final int publisher_skin_isResume = 11;
        public static final int publisher_skin_isFirstMachine = 13;
        public static final int publisher_skin_surfaceWidth = 14;
        public static final int publisher_skin_surfaceHeight = 15;
        public static final int publisher_skin_mirror = 16;
        public static final int publisher_skin_isOpenGestureZoom = 17;
    }
}
