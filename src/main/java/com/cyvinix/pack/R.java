package com.cyvinix.pack;

public final class R {
    private R() {}
    public static final class drawable {
        public static int pack_icon = 0x7f010000;
        private drawable() {}
    }
}
