package com.telnoza.cam_free;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int Transparent=0x7f040000;
    }
    public static final class drawable {
        public static final int cam_about=0x7f020000;
        public static final int cam_add=0x7f020001;
        public static final int cam_splash=0x7f020002;
        public static final int cam_view=0x7f020003;
        public static final int color_edit_style=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int ramp_on=0x7f020006;
    }
    public static final class id {
        public static final int ads=0x7f060010;
        public static final int btnAboutBack=0x7f060000;
        public static final int btnAddOK=0x7f060003;
        public static final int btnCamAbout=0x7f06000d;
        public static final int btnCamList=0x7f06000c;
        public static final int editIP=0x7f060009;
        public static final int editName=0x7f060008;
        public static final int editPassword=0x7f06000b;
        public static final int editPort=0x7f06000a;
        public static final int imgCam=0x7f06000e;
        public static final int imgRamp=0x7f060011;
        public static final int linearLayout3=0x7f060001;
        public static final int textView1=0x7f060004;
        public static final int textView2=0x7f060005;
        public static final int textView3=0x7f060006;
        public static final int textView4=0x7f060007;
        public static final int txtName=0x7f06000f;
        public static final int webView=0x7f060002;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_addcam=0x7f030001;
        public static final int activity_cam_view=0x7f030002;
        public static final int activity_main=0x7f030003;
    }
    public static final class string {
        public static final int admob_id=0x7f050001;
        public static final int app_name=0x7f050000;
    }
}
