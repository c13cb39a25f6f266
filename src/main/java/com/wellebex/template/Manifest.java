/*
 * Holds only constant permission name strings in a nested class, with no methods or state.
 */
package com.wellebex.template;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.wellebex.qdwj.pro.permission.JPUSH_MESSAGE";
        public static final String pro = "getui.permission.GetuiService.com.wellebex.qdwj.pro";
    }
}
