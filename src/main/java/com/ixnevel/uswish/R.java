package com.ixnevel.uswish;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class menu {
        public static final int text=0x7f080000;
    };
    public static final class id {
        public static final int paste=0x7f09001a;
    };
    public static final class drawable {
        public static final int ic_action_paste=0x7f020002;
    };
};
