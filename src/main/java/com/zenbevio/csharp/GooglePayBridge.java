/*
 * Passes Unity payment calls to the PayManager library and relays its callbacks to named methods
 * on Unity's SDKMessenger object. The expected order is that initPaySdk stores the activity and
 * InitPay chooses the server and initialises the library. start then installs the listener that
 * turns purchases, cancellations, product lists, owned products and server config results into
 * UnitySendMessage calls. Product and server-config requests get one automatic retry after three
 * seconds when the answer is empty. That retry is driven by static counters and timers shared
 * between the request methods and the listener.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.framework.pay.OnPayListener;
import com.framework.pay.PayManager;
import com.framework.pay.internal.Product;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePayBridge {
    private static String groupIndex="";
    static Activity mContext;
    /**
     * The last product list parsed by requestGoogleProducts, kept with groupIndex so the timed
     * retry can resend the same request.
     */
    private static ArrayList productsList ;
    /**
     * Retry timers; each is set to null once a non-empty answer arrives, and after that empty
     * answers are no longer retried.
     */
    private static Timer serverDataTimer=new Timer();
    private static Timer productTimer=new Timer();
    /**
     * Retries left for the current request. Each request method resets its counter to 1, so one
     * request yields at most two attempts.
     */
    public static int repeatRequestServerDataCount=1;
    public static int repeatRequestProductsCount=1;
    public static int payListenerFuncId = -1;
    public static String resultData = "";
    public static String localMoneyStr = "";
    public static void initPaySdk(Activity activity) {
        mContext = activity;
    }
    
    public static void useCnServer() {
        PayManager.useCnServer();
    }
    
    public static void purchaseProductWithIndentifier(String identify ,String userId) {
        PayManager.payForProductWithId(mContext, identify,userId);
    }
    
    public static void replenishOrderLogic()
    {
        // The owned-products query runs on a new thread, and its answer comes back through the
        // listener's onQueryOwnedProducts.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PayManager.queryOwnedProducts();
            }
        }).start();
    }
    
    public static void start() {
    
        PayManager.setPayListener(new OnPayListener() {
            @Override
            public void onPaySuccess(int responseCode, String data) {
                Log.i("lxz--java--","onPaySuccess: 1:"+data);
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnPurchaseComplete", data);
            }
    
            @Override
            public void onPayFailed(int responseCode, String errorMsg) {
                Log.i("lxz--java--", "onPayFailed: "+ errorMsg);
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnPurchaseFail", errorMsg);
            }
    
            @Override
            public void onPayCancel() {
                Log.i("lxz--java--","onPayCancel: 3");
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnPurchaseCancel", "OnPurchaseCancel");
            }
    
            @Override
            public void onRequestProducts(ArrayList googleProducts) {
                Log.i("lxz--java--dd", "onRequestProducts1:" + googleProducts.size());
                // Example: a request returns an empty list, so the counter drops from 1 to 0 and
                // the same list is requested again 3000 ms later; if that also returns empty,
                // nothing is sent to Unity.
                if(googleProducts.size()<=0){
                    if(repeatRequestProductsCount>0){
                        repeatRequestProductsCount=repeatRequestProductsCount-1;
                        if(productTimer!=null){
                            productTimer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    PayManager.requestGoogleProducts(productsList,groupIndex);
                                }
                            }, 3000);
                        }
                    }
                    return;
                }else{
                    Log.i("lxz--java--","onRequestProducts10:");
                    productTimer=null;
                    // The product list's toString form is kept for getMoneyLocalData and sent to
                    // Unity as is.
                    localMoneyStr = googleProducts.toString();//json
                    UnityPlayer.UnitySendMessage("SDKMessenger", "OnRequestProductsComplete", localMoneyStr);
                }
            }
            
            @Override
            public void onQueryOwnedProducts(ArrayList<String> productIdList)
            {
                // Owned product IDs reach Unity as the list's toString form, for example "[id1,
                // id2]".
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnReplenishOrderLogic", productIdList.toString());
            }
            
            @Override
            public void onSeverConfigDataFailed(String serverFailedData, String info) {
                try {
                    // An empty failure payload is treated as a reason to retry, while a non-empty
                    // one is forwarded to Unity; exceptions in either branch are swallowed.
                    if(TextUtils.isEmpty(serverFailedData)){
                        if(repeatRequestServerDataCount>0){
                            repeatRequestServerDataCount=repeatRequestServerDataCount-1;
                            if(serverDataTimer!=null){
                                serverDataTimer.schedule(new TimerTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        PayManager.requestServerData();
                                    }
                                }, 3000);
                            }
                        }
                    }else{
                        serverDataTimer=null;
                        UnityPlayer.UnitySendMessage("SDKMessenger", "OnPurchaseConfigDataFailed", serverFailedData);
                    }
                } catch (Exception e) {
                }
            }
            
            @Override
            public void onSeverConfigDataSuccess(String serverData) {
                try {
                    Log.i("lxz--java--dd", "onSeverConfigDataSuccess:" + serverData);
                    serverDataTimer=null;
                    // The Unity method name is spelled OnPurchaseConfigDataSucess, and
                    // UnitySendMessage needs the receiver on the Unity side to match it exactly.
                    UnityPlayer.UnitySendMessage("SDKMessenger", "OnPurchaseConfigDataSucess", serverData);
                } catch (Exception e) {
                }
            }
        });
        
    }
    
    public static void requestServerData() {
        repeatRequestServerDataCount=1;
        PayManager.requestServerData();
    }
    
    public static void requestGoogleProducts(String productsStr,String group) {
        ArrayList<Product> productsListTemp = new ArrayList();
        // Each element needs name, iapID, payId, consumable as a string and price as a number. The
        // catch is outside the loop, so a bad element stops parsing and keeps only the elements
        // before it; for example, three items where the second lacks payId yield a one-item list.
        try {
            JSONArray productsJSON = new JSONArray(productsStr);
            for (int i =0; i < productsJSON.length(); i++) {
                JSONObject jsonObject = productsJSON.getJSONObject(i);
                Product product = new Product(jsonObject.getString("name"),jsonObject.getString("iapID"),jsonObject.getString("payId"),jsonObject.getString("consumable"),jsonObject.getDouble("price"));
                productsListTemp.add(product);
            }
        } catch (Exception e) {
        }
        productsList = productsListTemp;
        groupIndex = group ;
        repeatRequestProductsCount=1;
        try
        {
            Log.i("lxz--java--","requestGoogleProducts: 1:");
            // The freshly parsed list is sent even if it is empty or partial; exceptions from the
            // library are logged rather than rethrown.
            PayManager.requestGoogleProducts(productsListTemp ,group );
            Log.i("lxz--java--","requestGoogleProducts: 2:");
        } catch (Exception e)
        {
            Log.i("lxz--java--","requestGoogleProducts: 3:"+e.toString());
        }
    }
    
    public static void getShopMoneyLocal(String shopInfo) {
        String[] arrs = shopInfo.split("&");
        if (arrs.length >= 2) {        //last check
            String[] saleArrs = arrs[0].split(";");
            List saleList = new ArrayList(Arrays.asList(saleArrs));
            String[] moneyArrs = arrs[1].split(";");
            List moneyList = new ArrayList(Arrays.asList(moneyArrs));
        } else if (arrs.length >= 1) {        //last check
            String[] saleArrs = arrs[0].split(";");
            List saleList = new ArrayList(Arrays.asList(saleArrs));
            List moneyList = new ArrayList();
        }
    }
    public static String getMoneyLocalData(){
        return localMoneyStr;
    }
    public static void setPayProcessComplete(String purchaseInfo) {
        // 解析 JSON 数据
        try{
            JSONObject orderDetailsJson = new JSONObject(purchaseInfo);
            String purchaseToken = orderDetailsJson.getString("purchaseToken");
    
            orderDetailsJson.getString("purchaseTime");
        
        }catch (Exception e){
        }
    
        // The purchase string goes to consumePurchase whether or not the JSON reads above succeed.
        PayManager.consumePurchase(purchaseInfo);
    }
    
    
    public static void destroy() {
    
    }
    public static boolean supportSubs(){
        return PayManager.supportSubs();
    }
    
    public static String getSeverShopConfig() {
        return PayManager.getServerData();
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    }
    
    public static void InitPay(String useCn){
        // The flag must equal "true" exactly, so any other text keeps the default server; the
        // server choice is made before initPaySDK.
        if(useCn.equals("true")){
            GooglePayBridge.useCnServer();
        }
        PayManager.initPaySDK();
    }
}
