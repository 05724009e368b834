/*
 * Static string slots shared by the bridge classes; AnalyticsBridge writes the Adjust attribution
 * and id fields from callbacks and reads them back, and every slot starts empty.
 */
package com.zenbevio.csharp;

public class AFConversion {
    public static String dataSuccessStr = "";
    public static String dataFailStr = "";
    public static String attributionStr = "";
    public static String attributionFailureStr = "";

    public static String dataSuccessAdjustStr = "";
    public static String dataSuccessAdjustStr2 = ""; //adjust初始回调参数，用于广告归因
    public static String dataAdjustId = "";
}
