package com.solletor.cloud.xianyuan.uc;

public final class R {
    public static final class array {
        public static final int asset_file_list=0x7f070000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int default_save_data_to_rom=0x7f060000;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int cancel=0x7f020001;
        public static final int choose=0x7f020002;
        public static final int flash=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int buttonChoose=0x7f080003;
        public static final int buttonReturn=0x7f080001;
        public static final int imageView1=0x7f080004;
        public static final int menu=0x7f080000;
        public static final int textViewText=0x7f080002;
    }
    public static final class layout {
        public static final int menu=0x7f030000;
        public static final int splashscreen=0x7f030001;
    }
    public static final class raw {
        public static final int init=0x7f040000;
    }
    public static final class string {
        public static final int action_settings=0x7f05000b;
        public static final int app_name=0x7f050000;
        public static final int asset_file_size=0x7f050009;
        public static final int config_shared_pref=0x7f050003;
        public static final int friend_hit=0x7f050006;
        public static final int hello_world=0x7f05000c;
        public static final int init_platform_path=0x7f050005;
        public static final int ok=0x7f050007;
        public static final int rom_data_path=0x7f050001;
        public static final int title_activity_main=0x7f05000a;
        public static final int version_code=0x7f050004;
        public static final int version_data_path=0x7f050002;
        public static final int version_path=0x7f050008;
    }
}
