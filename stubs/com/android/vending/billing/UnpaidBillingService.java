// Stand-in for the Play store's in-app billing service (bound with the action
// "com.android.vending.billing.InAppBillingService.BIND"; not available off a device). It answers unpaid:
// there is no store, so no SKU details and no buy intent (BILLING_UNAVAILABLE), and getPurchases lists only
// the purchases a test has put in with addPurchase. Tests register it for the bind intent, e.g.
// shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, new UnpaidBillingService()).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private final ArrayList<String> ownedSkus = new ArrayList<String>();
	private final ArrayList<String> purchaseData = new ArrayList<String>();

	/** Records a purchase of the given product (called by tests only). */
	public synchronized void addPurchase(String sku) {
		JSONObject data = new JSONObject();
		try {
			data.put("productId", sku);
			data.put("purchaseState", 0);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		ownedSkus.add(sku);
		purchaseData.add(data.toString());
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, Bundle extraParams) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		return result;
	}
}
