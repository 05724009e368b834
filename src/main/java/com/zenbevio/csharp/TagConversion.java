package com.zenbevio.csharp;

/**
 * The last tag message answer, read by AnalyticsBridge's getters. Starts empty, like AFConversion.
 */
public class TagConversion {
    public static String dataSuccessStr = "";
    public static int dataFailCode = 0;
    public static String dataFailStr = "";
}
