package com.lanvofen.android;

public final class R {
    public static final class drawable {
        public static final int icon = 2131230951;

        private drawable() {
        }
    }

    private R() {
    }
}
