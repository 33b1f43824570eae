package com.ixberel.api;

import com.ixberel.store.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of T store. A paid purchase stays pending, by its serial, until the server has
 * validated it; pending purchases go to the server again when a result listener is set.
 */
class IAPTstore {
	private static IAPTstore _instance;
	private final Map<String, Store.Receipt> pending = Collections.synchronizedMap(new LinkedHashMap<String, Store.Receipt>());

	static void createInstance() {
		_instance = new IAPTstore();
	}

	public static IAPTstore getInstance() {
		return _instance;
	}

	public static void onCallbackReady() {
		for (Store.Receipt receipt : new ArrayList<Store.Receipt>(_instance.pending.values()))
			validate(receipt);
	}

	public void requestPayment(String productId, final String serial) {
		Store.TSTORE.requestPayment(productId, serial, new Store.PaymentListener() {
			@Override
			public void onPaid(Store.Receipt receipt) {
				pending.put(serial, receipt);
				validate(receipt);
			}

			@Override
			public void onFailed(int code, String message) {
				NativeSupport.NativePayment.callPurchaseResultFailure(String.valueOf(code), message);
			}

			@Override
			public void onCanceled() {
				NativeSupport.NativePayment.callPurchaseResultFailure("-709", "user cancel purchase item");
			}
		});
	}

	public void removePendingPurchaseSerial(String serial) {
		pending.remove(serial);
	}

	private static void validate(Store.Receipt receipt) {
		try {
			NativeSupport.NativePayment.validatePurchase(new JSONObject().put("data", receipt.data).put("signature", receipt.signature), "tstore");
		} catch (JSONException e) {
			NativeSupport.NativePayment.callPurchaseResultFailure("-800", e.getMessage());
		}
	}
}
