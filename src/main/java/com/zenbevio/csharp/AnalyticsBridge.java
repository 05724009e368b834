/*
 * A static bridge from Unity to analytics SDKs, driving AnalyticsControl, UAEventTools,
 * ApplovinEvent and Adjust directly. init registers an attribution-change callback and reads the
 * initial attribution and Adjust id into AFConversion. start marks Unity as ready: attribution
 * changes that arrive before it are buffered and flushed by start, and later ones are sent at
 * once. Results and test echoes reach the Unity object "SDKMessenger" through UnitySendMessage.
 * Event methods parse a JSON string into a Bundle or map and drop a "timed" key whose value is
 * "true".
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.plugin.analytics.AnalyticsControl;
import com.plugin.analytics.UAEventTools;
import com.plugin.test.ApplovinEvent;
import com.calbetor.lib.base.OnCallBackDelegate;
import com.calbetor.lib.base.OnCallBackListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsBridge {
    public static Activity activity;
    /**
     * Set by start and never reset; it is read and written only under the class lock.
     */
    private static boolean isStart = false;
    /**
     * Marks that at least one attribution change has arrived, so start knows dataSuccessAdjustStr
     * holds a changed attribution worth sending.
     */
    private static boolean isAttributeChanged = false;
    public static void init(Activity context){
        activity = context;

        AnalyticsControl.setAdjustCallBack(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Locked with start, so an attribution is sent either by start or from here.
                synchronized (AnalyticsBridge.class) {
                    // Stored even before start, so start can forward the latest change later.
                    AFConversion.dataSuccessAdjustStr = analyticsAdjustAttribution(attribution);
                    isAttributeChanged = true;
                    // Before start nothing is sent here; start replays the buffered string
                    // instead.
                    if(isStart){
                        UnityPlayer.UnitySendMessage("SDKMessenger", "UpdateAttribution", AFConversion.dataSuccessAdjustStr);
                        UnityPlayer.UnitySendMessage("SDKMessenger", "UpdateReAttribution", AFConversion.dataSuccessAdjustStr);
                    }
                }
            }
        });

        Adjust.getAttribution(new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                // A null attribution becomes "" and is ignored below, but an attribution with
                // every field empty becomes "{}", which is non-empty and is stored.
                String initialAttribution = analyticsAdjustAttribution(attribution);
                //若返回数据为空，保留第一次数据
                if(!initialAttribution.isEmpty())
                {
                    AFConversion.dataSuccessAdjustStr2 = initialAttribution;
                }
            }
        });

        //读取adjust id
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String s) {
                // Stored as delivered; getAdjustId returns it, and it stays empty until this
                // callback runs.
                AFConversion.dataAdjustId = s;
            }
        });

    }


    /**
     * Shares the class lock with the change callback, and each call resends the buffered
     * attribution, so calling start twice sends it twice. The initial read in
     * dataSuccessAdjustStr2 is never sent from here.
     */
    public static synchronized void start(){

        if(isAttributeChanged && AFConversion.dataSuccessAdjustStr != null && !AFConversion.dataSuccessAdjustStr.isEmpty()) {
            UnityPlayer.UnitySendMessage("SDKMessenger", "UpdateAttribution", AFConversion.dataSuccessAdjustStr);
            UnityPlayer.UnitySendMessage("SDKMessenger", "UpdateReAttribution", AFConversion.dataSuccessAdjustStr);
        }

        isStart = true;
    }

    /**
     * Builds a JSON object holding only non-null, non-empty fields; for example, network "Organic"
     * with a null campaign gives {"network":"Organic"}, and a null attribution gives "".
     */
    public static String analyticsAdjustAttribution(AdjustAttribution attribution){
        if(attribution == null){
            return "";
        }
        JSONObject attributeObject = new JSONObject();
        try {
            if(attribution.network != null && !attribution.network.isEmpty())
                attributeObject.put("network", attribution.network);
            if(attribution.campaign!= null && !attribution.campaign.isEmpty())
                attributeObject.put("campaign", attribution.campaign);
            if(attribution.fbInstallReferrer != null && !attribution.fbInstallReferrer.isEmpty()){
                attributeObject.put("fbInstallReferrer", attribution.fbInstallReferrer);

            }
            if(attribution.creative != null && !attribution.creative.isEmpty())
                attributeObject.put("creative", attribution.creative);
            if(attribution.trackerName!= null && !attribution.trackerName.isEmpty())
                attributeObject.put("trackerName", attribution.trackerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attributeObject.toString();
    }

    public static void requestTagMessage(){
        // Unity is told only "success" or "failure"; it then pulls the stored data through
        // getTagConversionData or GetTagConversionDataError.
        AnalyticsControl.requestTagMessage(false, new OnCallBackDelegate() {
            @Override
            public void onSuccess(String data) {
                TagConversion.dataSuccessStr = data;
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnTagCallback", "success");
            }

            @Override
            public void onFailure(int code, String dataFailStr) {
                TagConversion.dataFailCode = code;
                TagConversion.dataFailStr = dataFailStr;
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnTagCallback", "failure");
            }
        });
    }

    public static String getTagConversionData(){
        return TagConversion.dataSuccessStr;
    }

    public static String GetTagConversionDataError(){
        // For example, code 404 with message "timeout" gives "Des:[404]timeout".
        return "Des:[" + TagConversion.dataFailCode + "]"+ TagConversion.dataFailStr;
    }



    public static void setAddedProperty(String key, int value){

        AnalyticsControl.setAddedProperty(key, value);
    }

    public static void setOnceProperty(String name, String value){
        JSONObject userOnceProperties = new JSONObject();
        try {
            // JSONObject.put throws when the name is null; the error is logged and the empty
            // object is still passed on.
            userOnceProperties.put(name, value);
        } catch (JSONException error) {
            Log.e("AnalyticsBridge", "设置一次用户属性数据格式错误");
        }
        AnalyticsControl.setOnceProperties(userOnceProperties);
    }

    public static void onStart(){}
    public static void onStop(){}
    public static void onResume(){}
    public static void onPause(){}
    public static void onDestroy(){}

    public static String getAccount() {
        return AnalyticsControl.getUserId();
    }

    public static void setAccount(String userId) {
        AnalyticsControl.setUserId(userId);
    }

    public static void setAccountName(String accountName){}
    public static void setLevel(int level){}
    public static void setGender(int gender){}
    public static void setAge(int age){}
    public static void setGameServer(String gameServer){}
    public static void setAccountType(int accountType){}
    public static void onChargeRequest(String orderId, String productId, int amount, String currencyType, int virtualAmount, String paymentType){}
    public static void onChargeSuccess(String orderId){}
    public static void onReward(int amount, String reason){}
    public static void onPurchase(String item, int count, int price){}
    public static void onUse(String item, int count){}
    public static void onBegin(String missionId){}
    public static void onCompleted(String missionId){}
    public static void onFailed(String missionId, String cause){}
    public static void endTimedEvent(String eventName){}

    public static void onEvent(final String eventName, final String paramsJSONStr){
        // The send runs on the activity's async thread rather than the caller's, so it completes
        // after onEvent returns.
        UnityPlayerActivity.app.runAsyncThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsControl.sendThinkingDataEvent(eventName, paramsJSONStr);
            }
        });
    }

    public static void onUAEventCustom(int type, String name, int value){
        // Only type 4 is forwarded, with the value widened to double; other types are ignored.
        if(type==4){
            UAEventTools.customEvent(name, (double) value);
        }
    }

    public static void onUAEventStatus(String name, int value){
        UAEventTools.statusCompleted(name, value);
        Log.i("[UAEvent]","EventType[Status]:"+ name +" = "+ value);
        // Status events are also echoed to Unity's TestCallback, so test screens can show them.
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "UAEvent[Status]:" + name + " = " + value);
    }

    public static void onUAEvent(int type, String name){
        // Type 0 reports a level, 1 an item use and 2 a task; any other type is ignored.
        if(type == 0 ){
            UAEventTools.levelCompleted(name);
        }else if( type == 1 ){
            UAEventTools.useItem(name);
        }else if( type == 2 ){
            UAEventTools.taskCompleted(name);
        }

    }

    public static void onUAEventActivity(int rank){
        UAEventTools.activityCompleted(rank);
    }

    public static void sendAdSenseShow(String placement){
        AnalyticsControl.sendAdSenseShow(placement);
    }

    public static void sendAdSenseButtonShow(String placement, String buttonName){
        AnalyticsControl.sendAdSenseButtonShow(placement, buttonName);
    }

    public static void sendAdSenseButtonClick(String placement, String buttonName){
        AnalyticsControl.sendAdSenseButtonClick(placement, buttonName);
    }

    /**
     * 广告投放
     * @param platform 广告平台
     * @param adunit 广告名字
     */
    public static void sendAdSenseShowAd(String platform, String adunit){
        AnalyticsControl.sendAdSenseShowAd(platform, adunit);
    }

    public static void sendAdSenseRewarded(String placement, String adType){
        AnalyticsControl.sendAdSenseRewarded(placement, adType);
    }

    public static void logPurchaseEvent(float revenue, String currency, String productId){
        AnalyticsControl.sendPurchaseEvent(revenue, currency, productId);
    }


    /**
     * 设置用户属性
     * @param name  属性名称
     * @param value 属性值
     */
    public static void setUserProperty(String name, String value){
        JSONObject properties = new JSONObject();
        try {
            // On a null name the error is logged and an empty property object is still sent.
            properties.put(name, value);
        } catch (JSONException error) {
            Log.e("AnalyticsBridge", "设置用户属性数据格式错误");
        }
        AnalyticsControl.setUserProperties(properties);
    }
    /**
     * 设置用户属性，该方法相对 setUserProperty 可再次调用多个属性
     */
    public static void setUserProperties(String json){
        try {
            // Malformed JSON is only logged, and no properties are sent.
            AnalyticsControl.setUserProperties(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置公共属性
     */
    public static void setPublicEventProperties(String json){
        AnalyticsControl.setTDPublicEventProperties(json);
    }
    /**
     * 发送firebase事件
     * @param eventName   事件名
     * @param eventProperty  事件属性
     */
    public static void sendFirebaseEvent(String eventName, String eventProperty){
        Bundle bundle = new Bundle();
        try {
            // getString turns numbers and booleans into text, so {"level":3,"timed":true} gives a
            // bundle with level="3" and no timed entry.
            JSONObject object = new JSONObject(eventProperty);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()){
                String key = keys.next();
                String value = object.getString(key);
                //跳过值为true的timed字段
                if (key.equals("timed")&&value.equals("true"))
                    continue;
                bundle.putString(key,value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when parsing fails, carrying whatever keys were copied before the error, which
        // may be none.
        AnalyticsControl.sendFirebaseEvent(eventName,bundle);
    }

    public static void sendAppsFlyerEvent(String eventName, String eventProperty){
    }
    /**
     * 发送adjust事件
     *
     * @param eventName     事件名
     * @param eventProperty 事件属性
     */
    public static void sendAdjustEvent(String eventName, String eventProperty){
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(eventProperty);
            Iterator<String> keys = object.keys();
            for (; keys.hasNext(); ) {
                String key = keys.next();
                String value = object.getString(key);
                //跳过值为true的timed字段
                if (key.equals("timed") && value.equals("true"))
                    continue;
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsControl.sendAdjustEventWithName(eventName);
    }

    /**
     * 发送facebook/others事件
     * @param eventName   事件名
     * @param eventProperty  事件属性
     */
    public static void sendFacebookEvent(String eventName, String eventProperty){
        Bundle bundle = new Bundle();
        try {
            // Same conversion as sendFirebaseEvent: values become strings, and "timed":"true" is
            // dropped.
            JSONObject object = new JSONObject(eventProperty);
            Iterator<String> keys = object.keys();
            for (; keys.hasNext(); ) {
                String key = keys.next();
                String value = object.getString(key);
                //跳过值为true的timed字段
                if (key.equals("timed") && value.equals("true"))
                    continue;
                bundle.putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Like the Firebase path, the event is sent even if the JSON was invalid.
        AnalyticsControl.sendFacebookEvent(eventName, bundle);
    }
    /**
     * 设置firebase的用户属性
     */
    public static void setFirebaseUserProperty(String name, String value){
        AnalyticsControl.setFirebaseUserProperty(name, value);
    }

    public static void requestDeepLink(){
        AnalyticsControl.requestDeepLink(new OnCallBackListener() {
            @Override
            public void onCallBack(String deepLink) {

            }
        });
    }

    public static String getDeeplink(){

        return AnalyticsControl.getDeepLink();
    }

    /**
     * Facebook标准事件
     */
    public static void FacebookStandardEvent(String standardEvent){
        // Standard events carry no parameters, so an empty bundle is sent.
        AnalyticsControl.sendFacebookEvent(standardEvent, new Bundle());
    }

    public static String getOneLinkConversionData(){
        return AFConversion.dataSuccessStr;
    }

    public static String getAdjustConversionData() {
        // The first non-empty attribution read at init takes priority, and the latest changed
        // attribution is the fallback; if both are empty the result is "".
        String initialAttribution = AFConversion.dataSuccessAdjustStr2;
        if (!initialAttribution.isEmpty())
            return initialAttribution;
        return AFConversion.dataSuccessAdjustStr;
    }

    public static String getUserDistinctId() {
        return AnalyticsControl.getUserDistinctId();
    }

    /// Gets the id of the user as per Adjust's servers.
    ///
    public static String getAdjustId(){
        return AFConversion.dataAdjustId;
    }


    public static void sendAdjustToken(String eventToken){
        AnalyticsControl.sendAdjustEventWithToken(eventToken);
        // The token is also logged, so it can be matched against Adjust's dashboard while
        // debugging.
        Log.i("dbg--java--", "sendAdjustToken: " + eventToken);
    }

    public static void ApplovinEvent(String eventName)
    {
        ApplovinEvent.trackEvent(eventName);
        // Echoes the event name to Unity's TestCallback after tracking it.
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "platform-ApplovinEvent:[" + eventName + "]");
    }

    public static void ApplovinEventWithParam(String eventName, String paramsStr)
    {
        ApplovinEvent.trackEvent(eventName, paramsStr);
        // Echoes both the name and the raw parameter string, so the Unity side can check what was
        // sent.
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "platform-ApplovinEventWithParam[" + eventName + "]:" + paramsStr);
    }
}
