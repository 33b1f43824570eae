package com.ixberel.api;

import com.ixberel.store.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's side of T store. A paid purchase stays pending, by its serial, until the server has
 * validated it; pending purchases go to the server again when a result listener is set.
 */
class IAPTstore {
	private static IAPTstore _instance;
	/**
	 * Keyed by serial and kept in payment order, so onCallbackReady resends in the order of
	 * payment; synchronized because store and game threads both use it.
	 */
	private final Map<String, Store.Receipt> pending = Collections.synchronizedMap(new LinkedHashMap<String, Store.Receipt>());

	static void createInstance() {
		_instance = new IAPTstore();
	}

	public static IAPTstore getInstance() {
		return _instance;
	}

	public static void onCallbackReady() {
		// A copy is iterated, so removals during validation don't disturb the loop.
		for (Store.Receipt receipt : new ArrayList<Store.Receipt>(_instance.pending.values()))
			IAPNaver.validate(receipt, "tstore");
	}

	public void requestPayment(String productId, final String serial) {
		Store.TSTORE.requestPayment(productId, serial, new IAPNaver.PaymentResult() {
			@Override
			public void onPaid(Store.Receipt receipt) {
				// Stored before validating, so a result that arrives early can still remove it by
				// serial.
				pending.put(serial, receipt);
				IAPNaver.validate(receipt, "tstore");
			}
		});
	}

	public void removePendingPurchaseSerial(String serial) {
		pending.remove(serial);
	}
}
