/*
 * Stand-in for an app store's billing (the Naver store and T store, and Google Play through
 * GooglePlayBilling), which is not part of this project. It holds no product or purchase of its
 * own: a test's own call puts products there and completes or cancels the purchase that the app
 * asked for. Each receipt is signed with the store's own key, which the game server stand-in checks.
 */
package com.ixberel.store;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** A purchase as the store reports it: the purchase data and the store's signature of it. */
	public static class Receipt {
		public final String data;
		public final String signature;

		Receipt(String data, String signature) {
			this.data = data;
			this.signature = signature;
		}
	}

	public static final Store NAVER = new Store();
	public static final Store TSTORE = new Store();

	public interface PaymentListener {
		void onPaid(Receipt receipt);

		void onFailed(int code, String message);

		void onCanceled();
	}

	/** Product id to its details, put there by a test's own call. */
	public final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	/** Purchases paid and not yet consumed, by purchase token. */
	final Map<String, Receipt> owned = Collections.synchronizedMap(new LinkedHashMap<String, Receipt>());
	private final KeyPair keys;
	private JSONObject pending;
	private PaymentListener listener;

	public Store() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public PublicKey publicKey() {
		return keys.getPublic();
	}

	public static boolean verify(PublicKey key, String data, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/** The details of the products the store knows, in the order asked. */
	public List<JSONObject> productDetails(List<String> productIds) {
		List<JSONObject> details = new ArrayList<JSONObject>();
		for (String productId : productIds) {
			if (products.containsKey(productId))
				details.add(products.get(productId));
		}
		return details;
	}

	/** Opens the store's purchase screen; the test's own call then completes or cancels it. */
	public void requestPayment(String productId, String developerPayload, PaymentListener listener) {
		if (startPurchase(productId, developerPayload))
			this.listener = listener;
		else
			listener.onFailed(4, "item unavailable");
	}

	public void completePurchase() {
		listener.onPaid(pay());
	}

	public void cancelPurchase() {
		pending = null;
		listener.onCanceled();
	}

	/** Opens the purchase of a known product; false for an unknown one. */
	boolean startPurchase(String productId, String developerPayload) {
		if (!products.containsKey(productId))
			return false;
		try {
			pending = new JSONObject().put("orderId", "order-" + UUID.randomUUID()).put("productId", productId)
					.put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", developerPayload)
					.put("purchaseTime", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** The user pays for the open purchase: the signed receipt, now owned until consumed. */
	Receipt pay() {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			String data = pending.toString();
			signer.update(data.getBytes("UTF-8"));
			Receipt receipt = new Receipt(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			owned.put(pending.getString("purchaseToken"), receipt);
			pending = null;
			return receipt;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean consume(String purchaseToken) {
		return owned.remove(purchaseToken) != null;
	}

	public List<Receipt> ownedReceipts() {
		synchronized (owned) {
			return new ArrayList<Receipt>(owned.values());
		}
	}
}
