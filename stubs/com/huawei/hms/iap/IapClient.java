/** Stand-in for the Huawei services (not served here): billing that answers unpaid unless a test sets owned purchases. */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public final class IapClient {
    public static final class PriceType {
        public static final int IN_APP_NONCONSUMABLE = 1;
    }

    /** Action of the cashier intent, started for result; it carries the request's product id, price type and payload. */
    public static final String ACTION_CASHIER = "com.huawei.hms.iap.CASHIER";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRICE_TYPE = "priceType";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    /** Extras of the cashier's result intent; a missing return code means cancelled. */
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_DATA_SIGNATURE = "inAppDataSignature";

    private static List<String> ownedData = new ArrayList<>();
    private static List<String> ownedSignatures = new ArrayList<>();

    IapClient() {
    }

    /** For tests only: the non-consumable purchases (data and signature at the same index) that obtainOwnedPurchases reports; empty lists reset. */
    public static void setOwnedPurchasesForTest(List<String> data, List<String> signatures) {
        ownedData = new ArrayList<>(data);
        ownedSignatures = new ArrayList<>(signatures);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // Only the non-consumable type gets purchases in this stub, and every other price type
        // comes back empty, whereas the real client reports owned purchases of each type.
        boolean nonConsumable = req.getPriceType() == PriceType.IN_APP_NONCONSUMABLE;
        return Task.success(nonConsumable ? new OwnedPurchasesResult(ownedData, ownedSignatures)
                : new OwnedPurchasesResult(new ArrayList<>(), new ArrayList<>()));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent cashier = new Intent(ACTION_CASHIER).putExtra(EXTRA_PRODUCT_ID, req.getProductId())
                .putExtra(EXTRA_PRICE_TYPE, req.getPriceType())
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, req.getDeveloperPayload());
        return Task.success(new PurchaseIntentResult(new Status(cashier)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) data = new Intent();
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_DATA_SIGNATURE));
    }
}
