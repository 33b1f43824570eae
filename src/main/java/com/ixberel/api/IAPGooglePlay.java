/*
 * Wraps the Android in-app billing service (API version 3) as a process-wide singleton for buying
 * and restoring store items. onReady binds the store's billing service, and once connected it
 * loads the purchases the user already owns into a queue. getCashProducts asks the store which
 * SKUs exist and trims the caller's catalog to those. purchaseProduct starts the buy flow, whose
 * result returns through onActivityResult and is sent to
 * NativeSupport.NativePayment.validatePurchase. Queued owned purchases go out for validation one
 * at a time, and each consumeProduct call releases the next one; blocking service calls run on
 * ThreadPool.
 */
package com.ixberel.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class IAPGooglePlay
{
    /**
     * Set when the service connects and cleared when it disconnects; while null, the public
     * purchase and catalog calls report code 3 at once.
     */
    private IInAppBillingService _mService;
    private Context _context;
    /**
     * Kept so onDestroy can unbind the same connection that onReady bound.
     */
    private ServiceConnection _mServiceConnection;
    private final int kInAppBillingApiVersion = 3;
    /**
     * Turns billing response codes into names for failure messages; code 2 has no entry and gets
     * the fallback name built in getResponseResultString.
     */
    private SparseArray<String> kResponseCodes = new SparseArray<String>();
    /**
     * Filtered catalog from the last successful getCashProducts, replaced as a whole on each
     * success.
     */
    private JSONObject _products = null;
    /**
     * Queue of owned purchases waiting for validation; getPurchases fills it, and each
     * validateRemainPurchaseResult call takes one entry off the front.
     */
    private ArrayList<NativeSupport.NativePayment.PurchaseResult> _purchaseResults;

    private static IAPGooglePlay _instance;
    /**
     * Only the first call builds the instance; later calls ignore their context, and the method
     * returns true either way.
     */
    public static boolean createInstance(Context context)
    {
        if(_instance == null)
        {
            _instance = new IAPGooglePlay(context);
        }

        return true;
    }
    public static IAPGooglePlay getInstance()
    {
        return _instance;
    }
    /**
     * createInstance must have run first, because _instance is used here without a null check.
     */
    public static void onCallbackReady(){
        _instance.onReady();
    }

    /**
     * Only records the context and code names; binding to the service waits until onReady.
     */
    public IAPGooglePlay(Context _context)
    {
        // setup response code array
        kResponseCodes.put(0, "BILLING_RESPONSE_RESULT_OK");
        kResponseCodes.put(1, "BILLING_RESPONSE_RESULT_USER_CANCELED");
        kResponseCodes.put(3, "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
        kResponseCodes.put(4, "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
        kResponseCodes.put(5, "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
        kResponseCodes.put(6, "BILLING_RESPONSE_RESULT_ERROR");
        kResponseCodes.put(7, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
        kResponseCodes.put(8, "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
        // -999 is what getResponseCode returns when a bundle has no RESPONSE_CODE, so a missing
        // code maps to this name.
        kResponseCodes.put(-999, "BILLING_RESPONSE_RESULT_UNKOWN_ERROR");

        this._products = null;

        this._context = _context;
    }

	public void onReady()
    {
        this._mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                _mService = null;
                // A dropped connection is reported on the native failure path as billing
                // unavailable (code 3).
                NativeSupport.NativePayment.callPurchaseResultFailure("3", getResponseResultString(3));
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service)
            {
                _mService = IInAppBillingService.Stub.asInterface(service);

                // Owned purchases are reloaded as soon as the service can be called.
                getPurchases();
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the store package makes the intent explicit; Android 5.0 and later reject
        // implicit intents in bindService.
        serviceIntent.setPackage("com.android.vending");
        _context.bindService(serviceIntent, _mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true only for request code 90001, the code purchaseProduct uses to start the buy
     * flow, so the caller knows the result was handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean result = false;

        switch(requestCode)
        {
            case 90001:
                this.onRequestPurchaseProductResult(data);
                result = true;
                break;
        }

        return result;
    }

    public void onDestroy()
    {
        // Unbinds only while connected; once a disconnect has cleared _mService the unbind is
        // skipped.
        if(_mService != null)
        {
            _context.unbindService(_mServiceConnection);
        }
    }

    public int getResponseCode(Bundle bundle)
    {
        return bundle.getInt("RESPONSE_CODE", -999);
    }

    public String getResponseResultString(int code){
        // Codes with no entry get a built name, e.g. 2 becomes
        // "BILLING_RESPONSE_RESULT_UNKOWN_CODE_2".
        return kResponseCodes.get(code, "BILLING_RESPONSE_RESULT_UNKOWN_CODE_" + code);
    }

    public void getCashProducts(final Context context, final JSONObject products, final Callback.GetCashProducts callback)
    {
        if(_mService == null)
        {
            callback.onFailure("3", getResponseResultString(3), null);
        }
        else
        {
            ArrayList<String> skuList = new ArrayList<String>();
            final HashMap<String, ArrayList<String> > productListBysku = new HashMap<String, ArrayList<String> >();

            // Each key is a catalog product id whose object names its store SKU under "productid",
            // and several ids may share one SKU: {"a":{"productid":"gem"},"b":{"productid":"gem"}}
            // gives gem→[a,b] and skuList [gem].
            Iterator<String> keys = products.keys();
            while(keys.hasNext()){
                String productid = keys.next();
                JSONObject product = products.optJSONObject(productid);
                if(product != null){
                    String sku = product.optString("productid");
                    if(sku != null) {
                        ArrayList<String> productList;
                        productList = productListBysku.get(sku);
                        if(productList == null)
                        {
                            productList = new ArrayList<String>();
                        }
                        productList.add(productid);
                        productListBysku.put(sku, productList);

                        // Keeps skuList free of duplicates so each SKU is asked for once.
                        if(skuList.contains(sku) == false)
                        {
                            skuList.add(sku);
                        }
                    }
                }
            }

            final Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Log.d("libpatisdk", "GooglePlayStore query ITEM_ID_LIST : " + Arrays.toString(skuList.toArray()));
            // getSkuDetails is a blocking IPC call, so it runs on the pool, and the callback fires
            // on that pool thread.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle detailBundle = _mService.getSkuDetails(kInAppBillingApiVersion, context.getPackageName(), "inapp", querySkus);
                        int responseCode = getResponseCode(detailBundle);
                        if(responseCode == 0)
                        {
                            ArrayList<String> responseList = detailBundle.getStringArrayList("DETAILS_LIST");
                            Log.d("libpatisdk", "GooglePlayStore response : " + Arrays.toString(responseList.toArray()));
                            // Only catalog entries whose SKU appears in DETAILS_LIST are copied
                            // into the new catalog.
                            _products = new JSONObject();

                            for (String response : responseList) {
                                JSONObject object = new JSONObject(response);
                                // The store reports the SKU under "productId", while the caller's
                                // catalog uses "productid".
                                String sku = object.getString("productId");
                                ArrayList<String> productList = productListBysku.get(sku);
                                // Every catalog id mapped to this SKU is kept, so in the example
                                // both a and b end up in _products.
                                for(String productId : productList) {
                                    JSONObject pProduct = products.optJSONObject(productId);
                                    if (pProduct != null) {
                                        _products.put(productId, pProduct);
                                    }
                                }
                            }
                            callback.onSuccess(_products);
                        }
                        else
                        {
                            callback.onFailure(String.valueOf(responseCode), getResponseResultString(responseCode), null);
                        }
                    } catch (JSONException e) {
                        Log.e("libpatisdk", "[PATI] json exception : " + e.getMessage());
                    } catch (RemoteException e) {
                        Log.e("libpatisdk", "[PATI] remote exception : " + e.getMessage());
                    }
                }
            });
        }
    }

    public void purchaseProduct(final String productId, final String paymentSN, final Callback.PurchaseCashProductFailure failure)
    {
        if(_mService == null)
        {
            failure.onFailure("3", getResponseResultString(3), null);
        }
        else
        {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // paymentSN is passed as the developer payload argument of getBuyIntent.
                        Bundle buyBundle = _mService.getBuyIntent(kInAppBillingApiVersion
                                , _context.getPackageName()
                                , productId
                                , "inapp"
                                , paymentSN);

                        int responseCode = getResponseCode(buyBundle);
                        if(responseCode == 0)
                        {
                            PendingIntent pendingIntent = buyBundle.getParcelable("BUY_INTENT");
                            // The stored context must be an Activity; its onActivityResult has to
                            // forward to this class's onActivityResult for the result to arrive.
                            Activity activity = (Activity)_context;
                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    90001, new Intent(), 0, 0, 0);
                        }
                        else
                        {
                            failure.onFailure(String.valueOf(responseCode), getResponseResultString(responseCode), null);
                        }
                    }
                    catch(Exception e)
                    {
                        if(e != null){
                            Log.e("libpatisdk", e.getMessage());
                        }
                    }
                }
            });
        }
    }

    public void onRequestPurchaseProductResult(Intent data)
    {
        // A null result is treated as a user cancel and reported as -709, the same code used for
        // response 1.
        if(data == null)
        {
            // it must be user canceled purchase item
            NativeSupport.NativePayment.callPurchaseResultFailure("-709", "user cancel purchase item");
        }
        else
        {
            Bundle bundle = data.getExtras();
            int responseCode = getResponseCode(bundle);

            if(responseCode == 1) // user purchase cancel
            {
                // user cancel purchase error
                NativeSupport.NativePayment.callPurchaseResultFailure("-709", "user cancel purchase item");
            }
            else if(responseCode != 0) // unknown error
            {
                NativeSupport.NativePayment.callPurchaseResultFailure(String.valueOf(responseCode), getResponseResultString(responseCode));
            }
            else // success to purchase
            {
                String data_str = bundle.getString("INAPP_PURCHASE_DATA");
                String signature_str = bundle.getString("INAPP_DATA_SIGNATURE");

                // true because the user is waiting on this purchase, so a failure to build the
                // JSON is also reported to the native side.
                prepareAndValidatePurchase(data_str, signature_str, true);
            }
        }
    }

    private void getPurchases()
    {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null continuation token asks for the first page of owned items only.
                    Bundle ownedItems = _mService.getPurchases(kInAppBillingApiVersion, _context.getPackageName(), "inapp", null);
                    int responseCode = getResponseCode(ownedItems);
                    if(responseCode == 0) {
                        ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        // Data and signatures are paired by position, and pairing stops at the
                        // shorter list.
                        if(dataList != null && signatureList != null) {
                            _purchaseResults = new ArrayList<NativeSupport.NativePayment.PurchaseResult>();
                            Iterator<String> dataIter = dataList.iterator();
                            Iterator<String> sigIter = signatureList.iterator();

                            while (dataIter.hasNext() && sigIter.hasNext()) {
                                _purchaseResults.add(new NativeSupport.NativePayment.PurchaseResult(dataIter.next(), sigIter.next()));
                            }

                            // Sends only the first queued purchase now; the rest go one by one
                            // after each consumeProduct.
                            validateRemainPurchaseResult();
                        }
                    }
                    else
                    {
                        NativeSupport.NativePayment.callPurchaseResultFailure(String.valueOf(responseCode), getResponseResultString(responseCode));
                    }
                } catch (Exception e) {
                    Log.e("libpatisdk", "[PATI] retrieve google purchases failed. see detail error msg below");
                    if(e != null && e.getMessage() != null){
                        Log.e("libpatisdk", "[PATI] " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Takes the head of the queue and sends it for validation; does nothing when the queue is null
     * or empty.
     */
    private void validateRemainPurchaseResult()
    {
        if(_purchaseResults != null && _purchaseResults.size() > 0){
            Iterator<NativeSupport.NativePayment.PurchaseResult> resultIter = _purchaseResults.iterator();
            NativeSupport.NativePayment.PurchaseResult result = resultIter.next();
            resultIter.remove();
            prepareAndValidatePurchase(result.getData(), result.getSignature(), false);
        }
    }

    /**
     * Packs the raw purchase JSON and its signature under the "google" store tag; with
     * reportFailOnPrepare false, as for restored purchases, a JSON failure is only logged.
     */
    private void prepareAndValidatePurchase(String data, String signaure, boolean reportFailOnPrepare){
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("data", data);
            jsonObj.put("signature", signaure);

            NativeSupport.NativePayment.validatePurchase(jsonObj, "google");
        } catch (JSONException e) {
            if(reportFailOnPrepare){
                NativeSupport.NativePayment.callPurchaseResultFailure("-800", e.getMessage());
            }
            Log.e("libpatisdk", e.getMessage());
        }
    }

    /**
     * After consumption, whatever its response code, the next queued owned purchase is sent for
     * validation, so each consume moves the queue forward by one; the response code itself is only
     * logged.
     */
    public void consumeProduct(final String purchaseToken){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try  {
                    int response = _mService.consumePurchase(kInAppBillingApiVersion, _context.getPackageName(), purchaseToken);

                    // 실패했던 Validate done response result 들에 대한 처리
                    validateRemainPurchaseResult();

                    Log.i("libpatisdk", "[PATI] in app purchase consume state : " + response);
                } catch (Exception e) {
                    if(e != null) {
                        Log.e("libpatisdk", e.getMessage());
                    }
                }
            }
        });
    }
}
