/*
 * Stand-in for Google Play's in-app billing service, bound for the BIND intent. Its Store holds no
 * product or purchase until a test's own call puts one there; completePurchase and cancelPurchase
 * are the user's answer on Play's purchase screen.
 */
package com.ixberel.store;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling extends IInAppBillingService.Stub {
	public final Store store = new Store();
	private final Context context;

	public GooglePlayBilling(Context context) {
		this.context = context;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	/**
	 * The type is ignored here, while Play's service lists only products of the asked type,
	 * "inapp" or "subs".
	 */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (JSONObject product : store.productDetails(skusBundle.getStringArrayList("ITEM_ID_LIST")))
			details.add(product.toString());
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		for (Store.Receipt receipt : store.ownedReceipts()) {
			try {
				if (new JSONObject(receipt.data).getString("productId").equals(sku))
					return response(7);
			} catch (JSONException e) {
				return response(6);
			}
		}
		if (!store.startPurchase(sku, developerPayload))
			return response(4);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("productId", sku);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * Unlike Play's service, the type and continuation token are ignored. Every owned receipt
	 * comes in one answer, without the INAPP_PURCHASE_ITEM_LIST and INAPP_CONTINUATION_TOKEN that
	 * Play also returns.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Store.Receipt receipt : store.ownedReceipts()) {
			data.add(receipt.data);
			signatures.add(receipt.signature);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return store.consume(purchaseToken) ? 0 : 8;
	}

	/** The user pays on Play's purchase screen: the result data that the app's activity receives. */
	public Intent completePurchase() {
		Store.Receipt receipt = store.pay();
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", receipt.data)
				.putExtra("INAPP_DATA_SIGNATURE", receipt.signature);
	}
}
