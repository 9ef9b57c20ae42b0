package com.pribevan.mars.resources;

final public class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_stat_casino = 0x7f080139;
    }
}
