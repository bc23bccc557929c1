// Stand-in for the ReYun tracking library's global settings.
package com.reyun.tracking.common;

public class ReYunConst {
    public static boolean DebugMode;
}
