/* Stand-in for the web-app engine (a host program, not rebuilt): its global settings. */
package io.dcloud.common.util;

public class BaseInfo {
    /** -111111 until the host copies its status bar colour here. */
    public static int mDeStatusBarBackground = -111111;
}
