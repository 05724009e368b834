package com.framework.pay;

import java.util.ArrayList;

/**
 * PayManager's results, handed to the listener set with PayManager.setPayListener. The two
 * own-products callbacks do nothing unless overridden.
 */
public abstract class OnPayListener {
    /** purchaseData is the purchase JSON with developerPayload and signature. */
    public abstract void onPaySuccess(int responseCode, String purchaseData);

    public abstract void onPayFailed(int responseCode, String errorMsg);

    public abstract void onPayCancel();

    /** The store details of the requested products, each a JSON object string. */
    public abstract void onRequestProducts(ArrayList productDetails);

    /** The product ids of the purchases owned and not consumed. */
    public abstract void onQueryOwnedProducts(ArrayList<String> productIds);

    /** The owned purchases as a JSON array of purchase JSON. */
    public void onRequestOwnProducts(String data) {
    }

    public void onRequestOwnProductsFailed(int responseCode, String msg) {
    }

    public abstract void onSeverConfigDataFailed(String serverData, String productDetailJson);

    public abstract void onSeverConfigDataSuccess(String serverData);
}
