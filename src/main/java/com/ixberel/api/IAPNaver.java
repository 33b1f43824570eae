package com.ixberel.api;

import android.util.Log;

import com.ixberel.store.Store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of the Naver store: product lookup, payment, and the consume that follows the
 * server's validation. A paid purchase goes to the server through NativePayment.validatePurchase.
 */
class IAPNaver {
	/**
	 * Set only by createInstance, which Pati calls only for the NSTORE market; null otherwise.
	 */
	private static IAPNaver _instance;

	static void createInstance() {
		_instance = new IAPNaver();
	}

	public static IAPNaver getInstance() {
		return _instance;
	}

	/** Purchases paid and not yet consumed go to the server again, now that a result listener exists. */
	public static void onCallbackReady() {
		// A receipt is consumed only after the server has validated it, so receipts still owned
		// are sent again.
		for (Store.Receipt receipt : Store.NAVER.ownedReceipts())
			validate(receipt, "naver");
	}

	/** products maps each game product id to its store product ("productid"); the store's known ones come back. */
	public void requestProductInfos(JSONObject products, Callback.GetCashProducts callback) {
		// Entries whose value is not a JSON object are skipped.
		List<String> productIds = new ArrayList<String>();
		for (Iterator<String> keys = products.keys(); keys.hasNext(); ) {
			JSONObject product = products.optJSONObject(keys.next());
			if (product != null)
				productIds.add(product.optString("productid"));
		}
		List<String> known = new ArrayList<String>();
		// The store names the id "productId"; the game's objects spell it "productid".
		for (JSONObject detail : Store.NAVER.productDetails(productIds))
			known.add(detail.optString("productId"));
		try {
			JSONObject result = new JSONObject();
			for (Iterator<String> keys = products.keys(); keys.hasNext(); ) {
				String gameProductId = keys.next();
				JSONObject product = products.optJSONObject(gameProductId);
				// The result keeps the game's ids and objects, only for products the store knows;
				// none known is still a success, with an empty object.
				if (product != null && known.contains(product.optString("productid")))
					result.put(gameProductId, product);
			}
			callback.onSuccess(result);
		} catch (JSONException e) {
			callback.onFailure("-800", "invalid json in native interface", null);
		}
	}

	public void requestPayment(int requestCode, String productId, String serial) {
		// requestCode is used only in this log line.
		Log.d("libpatisdk", "[PATI] naver payment " + requestCode + " : " + productId);
		Store.NAVER.requestPayment(productId, serial, new PaymentResult() {
			@Override
			public void onPaid(Store.Receipt receipt) {
				// The payment stays unconsumed until consumePurchase is given its paymentSeq.
				validate(receipt, "naver");
			}
		});
	}

	public void consumePurchase(String paymentSeq) {
		Store.NAVER.consume(paymentSeq);
	}

	/** A store's failed or cancelled payment reaches the purchase result callback (for T store too). */
	abstract static class PaymentResult implements Store.PaymentListener {
		@Override
		public void onFailed(int code, String message) {
			NativeSupport.NativePayment.callPurchaseResultFailure(String.valueOf(code), message);
		}

		@Override
		public void onCanceled() {
			// -709 is the cancel code, the same one Photo uses.
			NativeSupport.NativePayment.callPurchaseResultFailure("-709", "user cancel purchase item");
		}
	}

	/** A store's receipt goes to the server's validation at the store's path. */
	static void validate(Store.Receipt receipt, String apiPath) {
		try {
			// The server gets {"data": ..., "signature": ...} from the receipt.
			NativeSupport.NativePayment.validatePurchase(new JSONObject().put("data", receipt.data).put("signature", receipt.signature), apiPath);
		} catch (JSONException e) {
			NativeSupport.NativePayment.callPurchaseResultFailure("-800", e.getMessage());
		}
	}
}
