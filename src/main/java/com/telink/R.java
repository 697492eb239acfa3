package com.telink;

public final class R {
    public static final class string {

        public static final int app_name = 0x7f060026;
        public static final int hello_blank_fragment = 0x7f06002b;

    }
}
