/*
 * Receives an outcome: success, success with a purchase-intent result string, or failure.
 */
package com.IAP;

public interface ICallBack {
    void onSuccess();
    void onSuccess(String purchaseIntentResult);
    void onFailed();
}
