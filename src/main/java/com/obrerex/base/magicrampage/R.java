package com.obrerex.base.magicrampage;

public final class R {
    public static final class string {
        public static final int app_name=0x7f060042;
		public static final int immersive_toggle_message=app_name + 1;
    }
    public static final class drawable {
        public static final int icon=0x7f020020;
    }
    public static final class bool {
        public static final int screen_large=0x7f090000;
    }
}
