/*
 * Exercises the native payment entry points across the Google, Naver, TSTORE and Kakao markets,
 * checking the JSON strings delivered to numeric callback ids. A fake GooglePlayBilling store is
 * bound as the in-app billing service before the SDK starts, and a test server validates receipts
 * only for stores whose public key it trusts. Purchase results go to the id registered with
 * setPurchaseResultCallback, while some purchase failures go to the id passed with the purchase
 * itself. restartSdk switches the market or disables payment through a meta-data key. results
 * polls because purchase results may arrive after the call returns.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixberel.store.GooglePlayBilling;
import com.ixberel.store.Store;
import com.ixberel.test.NativeTest;
import com.ixberel.test.ShadowNativeSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

public class NativePaymentTest extends NativeTest {
	/**
	 * gem100 maps to a SKU the fake stores stock and gem999 to one they do not, so any filtering
	 * shows in the answer.
	 */
	static final String PRODUCTS = "{\"gem100\":{\"productid\":\"sku_gem100\"},\"gem999\":{\"productid\":\"sku_unknown\"}}";
	GooglePlayBilling billing;

	/** Each test is a new process: the Google store object of an earlier one is gone. */
	@Before
	public void newProcess() throws Exception {
		// Clears the static IAPGooglePlay._instance by reflection so initSDK builds a new one
		// bound to this test's billing service.
		Field instance = IAPGooglePlay.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		billing = new GooglePlayBilling(activity);
		billing.store.products.put("sku_gem100", new JSONObject("{\"productId\":\"sku_gem100\",\"price\":\"$0.99\"}"));
		// Any bindService for the Play billing intent is answered with the fake store; this must
		// be set up before initSDK binds.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		activity.initSDK();
	}

	/** The purchase results that reached id, waiting up to 10 s for count of them. */
	static List<String> results(int id, int count) throws InterruptedException {
		List<String> results = answers(id);
		// Polls every 10 ms until count answers have arrived or 10 s pass, then asserts the exact
		// count so extra answers also fail.
		for (long end = System.currentTimeMillis() + 10000; results.size() < count && System.currentTimeMillis() < end; Thread.sleep(10))
			results = answers(id);
		assertEquals(results.toString(), count, results.size());
		return results;
	}

	@Test
	public void googlePurchaseIsValidatedAndConsumed() throws Exception {
		// Trusting the fake store's own key lets the server accept its receipts.
		server.trustStore("google", billing.store.publicKey());
		NativeSupport.NativePayment.setPurchaseResultCallback(50);
		shadowOf(Looper.getMainLooper()).idle();

		NativeSupport.NativePayment.retrieveCashProducts(PRODUCTS, 51, 52);
		// gem999 is dropped because sku_unknown is not in the fake store's products.
		assertEquals("{\"gem100\":{\"productid\":\"sku_gem100\"}}", answer(51, 52));

		NativeSupport.NativePayment.purchaseCashProduct("sku_gem100", "serial-1", 53);
		// The purchase launches its buy intent asynchronously, so the test waits up to 10 s for
		// it; request code 90001 identifies it in onActivityResult.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(activity).getLastIntentSenderRequest() == null && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		assertEquals(90001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// completePurchase supplies the purchase data for a successful result.
		shadowOf(activity).callOnActivityResult(90001, Activity.RESULT_OK, billing.completePurchase());

		JSONObject result = new JSONObject(results(50, 1).get(0));
		assertTrue(result.getBoolean("success"));
		assertEquals("sku_gem100", result.getJSONObject("result").getString("productId"));
		// The answer reports the productId but leaves token null.
		assertTrue(result.getJSONObject("result").isNull("token"));
		// Consumption follows the result asynchronously, so the store's receipts are polled until
		// empty.
		for (long end = System.currentTimeMillis() + 10000; !billing.store.ownedReceipts().isEmpty() && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		assertTrue("consumed", billing.store.ownedReceipts().isEmpty());
		// A purchase that completes sends nothing to its own id.
		assertTrue(answers(53).isEmpty());
	}

	@Test
	public void googleRefusedCancelledAndUnknownPurchases() throws Exception {
		// The server trusts a different store's key, so the fake billing's receipt is refused with
		// -713 and the server's state JSON as message.
		server.trustStore("google", new Store().publicKey());
		NativeSupport.NativePayment.setPurchaseResultCallback(50);
		shadowOf(Looper.getMainLooper()).idle();

		NativeSupport.NativePayment.purchaseCashProduct("sku_gem100", "serial-2", 53);
		for (long end = System.currentTimeMillis() + 10000; shadowOf(activity).getLastIntentSenderRequest() == null && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		shadowOf(activity).callOnActivityResult(90001, Activity.RESULT_OK, billing.completePurchase());
		assertEquals("{\"success\":false,\"result\":{\"code\":\"-713\",\"msg\":\"{\\\"state\\\":\\\"refused\\\"}\"}}", results(50, 1).get(0));

		// A cancelled activity result becomes -709 on the same purchase callback, as its second
		// answer.
		shadowOf(activity).callOnActivityResult(90001, Activity.RESULT_CANCELED, null);
		assertEquals("{\"success\":false,\"result\":{\"code\":\"-709\",\"msg\":\"user cancel purchase item\"}}", results(50, 2).get(1));

		// A SKU the store lacks fails on the purchase's own id with Google's response code 4.
		NativeSupport.NativePayment.purchaseCashProduct("sku_unknown", "serial-3", 54);
		assertEquals("{ \"errorCode\":\"4\", \"errorMsg\":\"BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE\", \"otherInfos\":{} }", answer(54, 54));
	}

	@Test
	public void disabledPaymentsAndBadJson() throws Exception {
		// Malformed product JSON is rejected with -800.
		NativeSupport.NativePayment.retrieveCashProducts("{bad", 51, 52);
		assertEquals("{ \"errorCode\":\"-800\", \"errorMsg\":\"invalid json in native interface\", \"otherInfos\":{} }", answer(52, 51));

		// With payment disabled, product queries and purchases fail with -720 on their own ids,
		// and registering the result callback delivers a -720 result to it at once.
		restartSdk(Pati.META_PAYMENT_DISABLED, true);
		NativeSupport.NativePayment.retrieveCashProducts(PRODUCTS, 55, 56);
		assertEquals("{ \"errorCode\":\"-720\", \"errorMsg\":\"payment disabled\", \"otherInfos\":{} }", answer(56, 55));
		NativeSupport.NativePayment.purchaseCashProduct("sku_gem100", "serial-4", 57);
		assertTrue(answer(57, 57).contains("-720"));
		NativeSupport.NativePayment.setPurchaseResultCallback(58);
		assertEquals("{\"success\":false,\"result\":{\"code\":\"-720\",\"msg\":\"payment disabled\"}}", answers(58).get(0));
	}

	@Test
	public void kakaoMarketAnswersTheSdkVersionFailure() throws Exception {
		// On the Kakao market the payment calls go through the Kakao v3 instance, so initKakao_v3
		// runs first.
		restartSdk(Pati.META_MARKET, "KAKAO");
		NativeSupport.NativeKakao.initKakao_v3("client", "secret");
		NativeSupport.NativePayment.setPurchaseResultCallback(59);
		NativeSupport.NativePayment.retrieveCashProducts(PRODUCTS, 55, 56);
		// the Kakao SDK's message is itself JSON, and reaches native code as one string
		String unsupported = "{ \"errorCode\":-999, \"errorMsg\":\"invalid api on this pati sdk version\", \"otherInfos\":{} }";
		// errorCode arrives as a string while errorMsg carries the whole Kakao JSON text.
		JSONObject products = new JSONObject(answer(56, 55));
		assertEquals("-999", products.getString("errorCode"));
		assertEquals(unsupported, products.getString("errorMsg"));
		NativeSupport.NativePayment.purchaseCashProduct("sku_gem100", "serial-5", 57);
		assertEquals(unsupported, new JSONObject(answer(57, 57)).getString("errorMsg"));
	}

	@Test
	public void naverPurchaseIsValidatedAndConsumed() throws Exception {
		restartSdk(Pati.META_MARKET, "NSTORE");
		// The NSTORE market creates the Naver instance; like Google's, its store needs the product
		// and a trusted key.
		assertNotNull(Pati.getNaverInstance());
		Store.NAVER.products.put("sku_gem100", new JSONObject("{\"productId\":\"sku_gem100\"}"));
		server.trustStore("naver", Store.NAVER.publicKey());
		NativeSupport.NativePayment.setPurchaseResultCallback(60);

		NativeSupport.NativePayment.retrieveCashProducts(PRODUCTS, 61, 62);
		assertEquals("{\"gem100\":{\"productid\":\"sku_gem100\"}}", answer(61, 62));
		NativeSupport.NativePayment.purchaseCashProduct("sku_gem100", "serial-6", 63);
		// completePurchase on the Naver store answers the pending purchase; success leaves
		// paymentseq null, and the receipt is already consumed when the result arrives.
		Store.NAVER.completePurchase();
		JSONObject result = new JSONObject(results(60, 1).get(0));
		assertTrue(result.getBoolean("success"));
		assertTrue(result.getJSONObject("result").isNull("paymentseq"));
		assertTrue(Store.NAVER.ownedReceipts().isEmpty());

		NativeSupport.NativePayment.purchaseCashProduct("sku_gem100", "serial-7", 63);
		// cancelPurchase yields -709 as the second result.
		Store.NAVER.cancelPurchase();
		assertTrue(results(60, 2).get(1).contains("-709"));
	}

	@Test
	public void tstorePurchaseIsValidated() throws Exception {
		restartSdk(Pati.META_MARKET, "TSTORE");
		Store.TSTORE.products.put("sku_gem100", new JSONObject("{\"productId\":\"sku_gem100\"}"));
		NativeSupport.NativePayment.setPurchaseResultCallback(70);

		NativeSupport.NativePayment.retrieveCashProducts(PRODUCTS, 71, 72);
		// The TSTORE market passes the product list back without dropping gem999.
		assertEquals(new JSONObject(PRODUCTS).toString(), answer(71, 72));
		NativeSupport.NativePayment.purchaseCashProduct("sku_gem100", "serial-8", 73);
		Store.TSTORE.completePurchase();
		// The tstore key is not yet trusted, so validation fails with -713.
		assertTrue(results(70, 1).get(0).contains("-713"));

		server.trustStore("tstore", Store.TSTORE.publicKey());
		// Registering a new callback after trusting the key validates the still pending purchase
		// again and delivers success to the new id, and the old id 70 is released.
		NativeSupport.NativePayment.setPurchaseResultCallback(74);
		assertTrue("the pending purchase is validated again", new JSONObject(results(74, 1).get(0)).getBoolean("success"));
		assertTrue(ShadowNativeSupport.released.contains(70));
	}
}
