/*
 * Holds the package's custom permission names as string constants.
 */
package com.sollavan.bandle;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.sollavan.bandle.permission.JPUSH_MESSAGE";
        public static final String bandle = "getui.permission.GetuiService.com.sollavan.bandle";
    }
}
