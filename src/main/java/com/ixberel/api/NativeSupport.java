/*
 * Bridges native code and Android services. Native code calls these static methods with integer
 * callback IDs, and each result goes back as a JSON or plain-text string through CallNative, after
 * which the IDs are released with UnregisterNativeCallback. Both native entry points share one
 * lock, so replies can safely come from worker threads, UI callbacks and SDK listeners. The nested
 * classes cover in-app payments, social logins, buffered shared preferences, HTTP requests and
 * message routing. Payments need setPurchaseResultCallback before purchaseCashProduct, and
 * purchase outcomes come back through validatePurchase to that stored listener.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSupport {

	/**
	 * Implemented in the loaded native library. id selects a callback that the native side
	 * registered earlier, and jsonArgs is handed to it as its payload.
	 */
	protected static native void CallNative(int id, String jsonArgs);
	/**
	 * Releases a native callback ID. Each method below releases the IDs it was given once the
	 * operation ends, whichever way it ends.
	 */
	protected static native void UnregisterNativeCallback(int id);

	/**
	 * Single monitor shared by both native entry points, so one native call runs at a time no
	 * matter which thread replies.
	 */
	private static final Object _nativeLock = new Object();

    /**
     * Every Java-to-native delivery in this class goes through this wrapper. Replies from
     * ThreadPool workers, UI-thread callbacks and SDK listeners are therefore serialized, and a
     * native call that blocks also holds off all other deliveries until it returns.
     */
    protected static void CallNativeTS(int id, String jsonArgs) {
        synchronized(_nativeLock) {
            CallNative(id, jsonArgs);
        }
    }

    /**
     * Uses the same lock as CallNativeTS, so releasing an ID cannot interleave with a delivery on
     * another thread.
     */
    protected static void UnregisterNativeCallbackTS(int id) {
        synchronized(_nativeLock) {
            UnregisterNativeCallback(id);
        }
    }

    /**
     * Sends a failure payload to cbFailure but does not release it. Every caller pairs this with
     * UnregisterNativeCallbackTS on both of its IDs.
     */
    public static void CallNativeFailure(int cbFailure, int errorCode, String errorMsg, JSONObject otherInfos) {

        // Without this replacement, otherInfos.toString() below would throw a
        // NullPointerException. With it, a null argument is sent as an empty object {}.
        if(otherInfos == null) otherInfos = new JSONObject();

        // errorCode goes in as a bare number and errorMsg as a JSON string. For example, -800
        // with "bad" gives { "errorCode":-800, "errorMsg":"bad", "otherInfos":{} }. The payment
        // callbacks below quote errorCode as a string instead, so native code sees both forms.
        CallNativeTS(cbFailure, String.format("{ \"errorCode\":%d, \"errorMsg\":%s, \"otherInfos\":%s }",
                errorCode,
                JSONObject.quote(errorMsg),
                otherInfos.toString()
        ));
    }

    /**
     * Uses fixed code -800 for any JSON parsing or building error. Like CallNativeFailure, it
     * leaves the ID registered for the caller to release.
     */
    public static void CallNativeJSONException(int cbID) {
        CallNativeFailure(cbID, -800, "invalid json in native interface", null);
    }


    public static String getPushToken() {
	    // A null token from NotificationReceiver is turned into an empty string, so native code
	    // always gets a String object back.
	    return NotificationReceiver.getPushToken() != null ? NotificationReceiver.getPushToken() : "";
    }

	public static void showToastMessage(String message) {
        // A final copy is needed because the anonymous Runnable below captures it.
        final String toastText = message;
        // The cast requires the Pati context to be an Activity; any other Context type makes this
        // throw ClassCastException before anything is posted.
        Activity activity = (Activity)Pati.getInstance().getContext();
        // Toasts have to be created and shown on the UI thread, so the work is posted there and
        // this method returns at once to its native caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("libpatisdk", "TOAST: " + toastText);
                Toast toast = Toast.makeText(Pati.getInstance().getContext(), toastText, Toast.LENGTH_LONG);
                // Anchors the toast at the bottom edge with zero x and y offsets.
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        });
	}

	/**
	 * Starts GCM registration without waiting for it. The outcome comes back later through GCM,
	 * not as a return value, so nothing is reported to native code here.
	 */
	public static void registerRemoteNotification() {
        if(Pati.kGCMProjectNumber != null) {
            GCMRegistrar.register(Pati.getInstance().getContext(), Pati.kGCMProjectNumber);
        } else {
            GCMRegistrar.register(Pati.getInstance().getContext(), "YOUR_GCM_SENDER_ID");   // fallback sender id
        }
	}

	public static void unregisterRemoteNotification() {
		// Unregistration is also asynchronous and has no callback to native code.
		GCMRegistrar.unregister(Pati.getInstance().getContext());
	}


    public static void openWebBrowser(String url) {
        // Hands the URL to whichever installed app handles ACTION_VIEW for that URI. If none
        // exists, startActivity throws ActivityNotFoundException, which this method does not
        // catch.
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        i.setData(u);
        Pati.getInstance().getContext().startActivity(i);
    }

    public static void openWebView(String url, int orientation) {
        // Only delegates to Pati. The orientation value is passed on without being checked here.
        Pati.getInstance().openWebView(url, orientation);
    }

    public static void openWebViewDialog(String url, int width, int height) {
        Pati.getInstance().openWebViewDialog(url, width, height);
    }

    /**
     * The PostData variants use overloads of the same Pati methods that take an extra postData
     * string. The plain variants call them without it.
     */
    public static void openWebViewPostData(String url, String postData, int orientation) {
        Pati.getInstance().openWebView(url, postData, orientation);
    }

    public static void openWebViewDialogPostData(String url, String postData, int width, int height) {
        Pati.getInstance().openWebViewDialog(url, postData, width, height);
    }


    public static void cropImageInGallery(String outFilePath, int width, int height, int callback) {
        // The native callback ID goes on to Photo, which is responsible for answering it. No reply
        // is made here.
        Photo.selectPhoto(outFilePath, width, height, callback);
    }

    public static void cropImageByTakeshot(String outFilePath, int width, int height, int callback) {
        // Same hand-off as cropImageInGallery, but the image source is the camera instead of the
        // gallery.
        Photo.takePhoto(outFilePath, width, height, callback);
    }

    /**
     * Shared static state for in-app purchases. One listener, created by
     * setPurchaseResultCallback, receives every purchase outcome. purchaseCashProduct refuses to
     * start until that listener exists, and validatePurchase delivers server-verified results to
     * it.
     */
    public static class NativePayment {

        /**
         * The single active purchase-result listener. Null means no listener is installed, and in
         * that case purchaseCashProduct fails with -712.
         */
        private static Callback.PurchaseCashProductResult _purchaseResultCallback = null;

        /**
         * Native ID behind _purchaseResultCallback, kept so that it can be released when the
         * listener is replaced. It stays -1 until a market branch or the disabled branch records
         * an ID.
         */
        private static int _purchaseResultCallbackNativeID = -1;

        public static void callPurchaseResultSuccess(JSONObject jsonResult) {
            // Precondition: setPurchaseResultCallback must have installed a listener, because a
            // null _purchaseResultCallback throws a NullPointerException here.
            _purchaseResultCallback.onResult(true, jsonResult);
        }

        public static void callPurchaseResultFailure(String errorCode, String errorMsg) {

            try {
                // Builds {"code":errorCode,"msg":errorMsg} with the code kept as a string. If
                // building it fails, the listener gets null and then sends its own -800 fallback
                // payload.
                JSONObject jObj = new JSONObject();
                jObj.put("code", errorCode);
                jObj.put("msg", errorMsg);
                _purchaseResultCallback.onResult(false, jObj);

            } catch (JSONException e) {
                _purchaseResultCallback.onResult(false, null);
            }

        }

        /**
         * Fetches product details from the active market. Both native IDs are wrapped in one
         * GetCashProducts callback; whichever outcome fires sends its payload and then releases
         * both IDs. Early failures such as a disabled payment system or bad JSON reuse the same
         * callback, so they are released the same way.
         */
        public static void retrieveCashProducts(String jsonProducts, final int cbSuccess, final int cbFailure) {

            Callback.GetCashProducts callback = new Callback.GetCashProducts() {

                @Override
                public void onSuccess(JSONObject result) {
                    // The product JSON is sent first and the IDs are released after it, so the
                    // success ID is still registered when native code receives the data.
                    CallNativeTS(cbSuccess, result.toString());
                    UnregisterNativeCallbackTS(cbSuccess);
                    UnregisterNativeCallbackTS(cbFailure);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg, JSONObject otherInfos) {

                    // Prevents a NullPointerException in toString() below. The early-failure paths
                    // in this method pass null.
                    if (otherInfos == null) otherInfos = new JSONObject();

                    // Unlike CallNativeFailure, errorCode is quoted, so "-720" becomes
                    // "errorCode":"-720" in the payload.
                    CallNativeTS(cbFailure, String.format("{ \"errorCode\":\"%s\", \"errorMsg\":%s, \"otherInfos\":%s }",
                            errorCode,
                            JSONObject.quote(errorMsg),
                            otherInfos.toString()
                    ));

                    UnregisterNativeCallbackTS(cbSuccess);
                    UnregisterNativeCallbackTS(cbFailure);
                }
            };

            // Checked before the JSON is parsed, so a disabled payment system reports -720 even
            // when jsonProducts is invalid.
            if(Pati.getInstance().isPaymentDisabled()) {
                callback.onFailure("-720", "payment disabled", null);
                return;
            }

            JSONObject products;

            try {
                products = new JSONObject(jsonProducts);

            } catch(JSONException e) {
                // Example: jsonProducts of "abc" makes the JSONObject constructor throw, and
                // cbFailure receives errorCode "-800" with an empty otherInfos.
                callback.onFailure("-800", "invalid json in native interface", new JSONObject());
                return;
            }

            Pati.MARKET market = Pati.getInstance().getMarketEnum();
            // Each market gets the callback, and that market's code must call onSuccess or
            // onFailure for the native IDs to be released.
            switch(market) {
                case GOOGLE:
                    IAPGooglePlay.getInstance().getCashProducts(Pati.getInstance().getContext(), products, callback);
                    break;

                case NSTORE:
                    IAPNaver.getInstance().requestProductInfos(products, callback);
                    break;

                case TSTORE:
                    callback.onSuccess(products); // the given products are passed back unchanged
                    break;
                case KAKAO:
                    Pati.getKakaoInstance().retrieveCashProducts(products, callback);
                    break;

                default:
                    // A market value with no case here fails at once with -999, which releases
                    // both IDs.
                    callback.onFailure("-999", "unknown exception in native interface", new JSONObject());
                    break;
            }
        }

        /**
         * Installs the listener that turns every later purchase outcome into
         * {"success":bool,"result":obj} and sends it to cbResult. The listener never releases
         * cbResult itself, because the same ID must stay registered for every purchase until it is
         * replaced here or the market lookup fails.
         */
        public static void setPurchaseResultCallback(final int cbResult) {

            // Releases the previously stored native ID before replacing the listener, so calling
            // this twice does not leave the old ID registered.
            if(_purchaseResultCallback != null) {
                _purchaseResultCallback = null;
                UnregisterNativeCallbackTS(_purchaseResultCallbackNativeID);
            }

            _purchaseResultCallback = new Callback.PurchaseCashProductResult() {
                @Override
                public void onResult(boolean isSuccess, JSONObject result) {
                    try {
                        // A null result is routed into the catch block on purpose, so native code
                        // gets a well-formed failure instead of "result":null.
                        // callPurchaseResultFailure passes null when it cannot build its JSON.
                        if(result == null) {
                            throw new JSONException("");
                        }

                        JSONObject json = new JSONObject();
                        json.put("success", isSuccess);
                        json.put("result", result);
                        CallNativeTS(cbResult, json.toString());

                    } catch(JSONException e) {
                        // Fixed literal used when the wrapper JSON cannot be built, so cbResult
                        // always receives a success flag and a result object.
                        CallNativeTS(cbResult, "{ \"success\":false, \"result\":{ \"code\":\"-800\", \"msg\":\"invalid JSON Exception.\" } }");
                    }
                }
            };

            // With payments disabled, the listener stays installed and its ID is recorded, and it
            // at once receives {"success":false,"result":{"code":"-720","msg":"payment
            // disabled"}}. That ID can then be released by a later call to this method.
            if(Pati.getInstance().isPaymentDisabled()) {
                _purchaseResultCallbackNativeID = cbResult;
                callPurchaseResultFailure("-720", "payment disabled");
                return;
            }

            Pati.MARKET market = Pati.getInstance().getMarketEnum();
            // Each market's onCallbackReady is called only after the listener exists, so a market
            // that replays pending purchases at that point finds somewhere to deliver them.
            switch(market) {
                case GOOGLE:
                    IAPGooglePlay.onCallbackReady();
                    _purchaseResultCallbackNativeID = cbResult;
                    break;

                case NSTORE:
                    IAPNaver.onCallbackReady();
                    _purchaseResultCallbackNativeID = cbResult;
                    break;

                case TSTORE:
                    IAPTstore.onCallbackReady();
                    _purchaseResultCallbackNativeID = cbResult;
                    break;

                case KAKAO:
                    Pati.getKakaoInstance().onPurchaseCallbackReady();
                    _purchaseResultCallbackNativeID = cbResult;
                    break;

                default:
                    // The failure has to go out before _purchaseResultCallback is cleared, because
                    // callPurchaseResultFailure calls through that field. Clearing it afterwards
                    // makes later purchaseCashProduct calls fail with -712.
                    callPurchaseResultFailure("-713", "can't found market. payment unavailable.");

                    UnregisterNativeCallbackTS(cbResult);
                    _purchaseResultCallback = null;

                    break;
            }
        }


        /**
         * Starts a purchase. A successful purchase is never reported to cbFailure; it reaches
         * native code only through the listener installed by setPurchaseResultCallback. cbFailure
         * carries only errors that stop the purchase from starting, or errors reported by markets
         * that take this callback.
         */
        public static void purchaseCashProduct(String productId, String platformSerial, final int cbFailure) {

            Callback.PurchaseCashProductFailure callback = new Callback.PurchaseCashProductFailure() {
                public void onFailure(String errorCode, String errorMsg, JSONObject otherInfos) {

                    if (otherInfos == null) otherInfos = new JSONObject();

                    // Same payload shape as in retrieveCashProducts, with errorCode as a quoted
                    // string. Only cbFailure is released, because it is the only ID this method
                    // owns.
                    CallNativeTS(cbFailure, String.format("{ \"errorCode\":\"%s\", \"errorMsg\":%s, \"otherInfos\":%s }",
                            errorCode,
                            JSONObject.quote(errorMsg),
                            otherInfos.toString()
                    ));

                    UnregisterNativeCallbackTS(cbFailure);
                }
            };

            // Order of checks: disabled payments report -720 before a missing listener reports
            // -712, so with both conditions true native code sees -720.
            if(Pati.getInstance().isPaymentDisabled()) {
                callback.onFailure("-720", "payment disabled", null);
                return;
            }
            else if(_purchaseResultCallback == null) {
                callback.onFailure("-712", "purchase callback must be settled", null);
                return;
            }

            Pati.MARKET market = Pati.getInstance().getMarketEnum();
            switch (market) {
                case GOOGLE:
                    // The Google Play and Kakao paths receive the failure callback and must call
                    // it themselves for cbFailure to be released.
                    IAPGooglePlay.getInstance().purchaseProduct(productId, platformSerial, callback);
                    break;

                // NSTORE and TSTORE do not use the failure callback, so it is released here. Their
                // outcomes come back only through the result callback.
                case NSTORE:
                    IAPNaver.getInstance().requestPayment(90002, productId, platformSerial);
                    UnregisterNativeCallbackTS(cbFailure);
                    break;

                case TSTORE:
                    IAPTstore.getInstance().requestPayment(productId, platformSerial);
                    UnregisterNativeCallbackTS(cbFailure);
                    break;

                case KAKAO:
                    Pati.getKakaoInstance().requestPayment(productId, platformSerial, callback);
                    break;

                default:
                    // When no market matches, nothing is started and cbFailure is neither called
                    // nor released by this method.
                    break;
            }
        }

        public static void validatePurchase(JSONObject jsonObj, String apiPath) {

            // Posts jsonObj on a ThreadPool worker to a path built from the game ID and apiPath.
            // For example, game ID 12 and apiPath "google" give "/c/12/payment/validate/google".
            // The server's reply decides what the purchase-result listener is told.
            ThreadPool.execute(new HttpRequest("/c/" + Pati.getInstance().getGameId() + "/payment/validate/" + apiPath, true, jsonObj, true) {

                @Override
                public void onSuccess(JSONObject result) {

                    // The reply is handled according to the market that is active now. For each
                    // market, the purchase is first consumed or cleared from pending, then
                    // internal fields are removed, and finally the reply goes to success or
                    // failure based on its "state" value.
                    Pati.MARKET market = Pati.getInstance().getMarketEnum();
                    switch (market) {
                        case GOOGLE:
                            // Consumes the purchase only when the server returned a token.
                            // JSONObject.remove on a missing key just returns null, so the
                            // removals below work whether or not the fields exist.
                            if(result.has("token")) {
                                IAPGooglePlay.getInstance().consumeProduct(result.optString("token"));
                            }
                            result.remove("token");
                            result.remove("sn");
                            // optString gives "" for a missing "state", so a reply without it
                            // counts as a failure. The whole remaining reply is sent as the
                            // message with code "-713".
                            if(result.optString("state").equals("success")) callPurchaseResultSuccess(result);
                            else callPurchaseResultFailure("-713", result.toString());

                            break;

                        case NSTORE:
                            // Same steps as the Google Play case, but the purchase is consumed
                            // with the "paymentseq" value instead of a token.
                            if (result.has("paymentseq")) {
                                IAPNaver.getInstance().consumePurchase(result.optString("paymentseq"));
                            }
                            result.remove("paymentseq");
                            result.remove("sn");
                            if(result.optString("state").equals("success")) callPurchaseResultSuccess(result);
                            else callPurchaseResultFailure("-713", result.toString());

                            break;

                        case TSTORE :
                            // The pending serial is read from "sn" before "sn" is removed on the
                            // next line, so these two steps cannot be swapped.
                            IAPTstore.getInstance().removePendingPurchaseSerial(result.optString("sn"));
                            result.remove("sn");
                            if(result.optString("state").equals("success")) callPurchaseResultSuccess(result);
                            else callPurchaseResultFailure("-713", result.toString());

                            break;

                        case KAKAO:
                            // Nothing is sent to the purchase-result listener for Kakao from this
                            // reply.
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
                    Log.e("libpatisdk", "[PATI] Inapp Purchase failed. code : " + errorCode + ", msg : " + errorMsg);
                    // An HTTP-level failure goes to the listener with the numeric code as a
                    // string, for example 500 becomes "500", and the server's message.
                    callPurchaseResultFailure(String.valueOf(errorCode), errorMsg);
                }
            });
        }

        /**
         * Immutable pair holding a purchase payload and its signature; both are set only by the
         * constructor.
         */
        public static class PurchaseResult {
            private String _data;
            private String _signature;

            public PurchaseResult(String data, String signature) {
                _data = data;
                _signature = signature;
            }

            public String getData() { return _data; }
            public String getSignature() { return _signature; }
        }

    }

    /**
     * Each operation first checks that the Google+ instance exists. When it is missing, the
     * operation sends -700 to cbFailure and releases both IDs. Otherwise it passes a
     * NativeGooglePlusCallback that forwards the provider's outcome.
     */
    public static class NativeGooglePlus {

        public static void login(final int cbSuccess, final int cbFailure) {
            if (Pati.getGooglePlusInstance() == null) {
                CallNativeFailure(cbFailure, -700, "google+ instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getGooglePlusInstance().Login(new NativeGooglePlusCallback(cbSuccess, cbFailure));

        }

        public static void logout(final int cbSuccess, final int cbFailure) {
            if (Pati.getGooglePlusInstance() == null) {
                CallNativeFailure(cbFailure, -700, "google+ instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getGooglePlusInstance().Logout(new NativeGooglePlusCallback(cbSuccess, cbFailure));
        }

        public static void unregister(final int cbSuccess, final int cbFailure) {
            if (Pati.getGooglePlusInstance() == null) {
                CallNativeFailure(cbFailure, -700, "google+ instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getGooglePlusInstance().Unregister(new NativeGooglePlusCallback(cbSuccess, cbFailure));
        }

        /**
         * Forwards the provider's JSON string unchanged to the matching native ID. After either
         * outcome it releases both IDs, so the unused ID of the pair is freed as well.
         */
        protected static class NativeGooglePlusCallback implements Callback.GooglePlusCallback {

            final int _cbSuccess;
            final int _cbFailure;

            public NativeGooglePlusCallback(int cbSuccess, int cbFailure) {
                _cbSuccess = cbSuccess;
                _cbFailure = cbFailure;
            }

            @Override
            public void onGooglePlusCallbackSuccess(String jsonString) {

                // Delivery comes before the release, so the ID is still registered when CallNative
                // runs.
                CallNativeTS(_cbSuccess, jsonString);

                UnregisterNativeCallbackTS(_cbSuccess);
                UnregisterNativeCallbackTS(_cbFailure);
            }

            @Override
            public void onGooglePlusCallbackFailure(String jsonString) {
                CallNativeTS(_cbFailure, jsonString);

                UnregisterNativeCallbackTS(_cbSuccess);
                UnregisterNativeCallbackTS(_cbFailure);
            }
        }
    }

    /**
     * Same guard-then-delegate pattern as NativeGooglePlus, but for the Naver instance and using
     * NativeNaverCallback.
     */
    public static class NativeNaver {

        public static void login(final int cbSuccess, final int cbFailure) {
            if (Pati.getNaverInstance() == null) {
                CallNativeFailure(cbFailure, -700, "naver instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getNaverInstance().login(new NativeNaverCallback(cbSuccess, cbFailure));
        }

        public static void logout(final int cbSuccess, final int cbFailure) {
            if (Pati.getNaverInstance() == null) {
                CallNativeFailure(cbFailure, -700, "naver instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getNaverInstance().logout(new NativeNaverCallback(cbSuccess, cbFailure));
        }

        public static void unregister(final int cbSuccess, final int cbFailure) {
            if (Pati.getNaverInstance() == null) {
                CallNativeFailure(cbFailure, -700, "naver instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getNaverInstance().unregister(new NativeNaverCallback(cbSuccess, cbFailure));
        }

        /**
         * Same forwarding as NativeGooglePlusCallback: the string goes through unchanged, and both
         * IDs are released after either outcome.
         */
        protected static class NativeNaverCallback implements Callback.NaverCallback {

            final int _cbSuccess;
            final int _cbFailure;

            public NativeNaverCallback(int cbSuccess, int cbFailure) {
                _cbSuccess = cbSuccess;
                _cbFailure = cbFailure;
            }

            @Override
            public void onNaverCallbackSuccess(String jsonString) {

                CallNativeTS(_cbSuccess, jsonString);

                UnregisterNativeCallbackTS(_cbSuccess);
                UnregisterNativeCallbackTS(_cbFailure);
            }

            @Override
            public void onNaverCallbackFailure(String jsonString) {
                CallNativeTS(_cbFailure, jsonString);

                UnregisterNativeCallbackTS(_cbSuccess);
                UnregisterNativeCallbackTS(_cbFailure);
            }
        }
    }


    /**
     * Facebook operations. Those with native IDs use the same -700 guard and release both IDs
     * after each outcome. Unlike the other providers, the payload is built or reshaped here, so
     * the formats differ from method to method.
     */
    public static class NativeFacebook {

        public static void login(final int cbSuccess, final int cbFailure) {

            if (Pati.getFacebookInstance() == null) {
                CallNativeFailure(cbFailure, -700, "facebook instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getFacebookInstance().login(new FacebookCallback.Login() {
                    @Override
                    public void onLoginSuccess(String uid, String accessToken, JSONObject info) {
                        // Builds {"fbid","fbname","fbpic","fbaccess"}. JSONObject.get throws
                        // JSONException when info lacks "fbname" or "fbpic", and that routes the
                        // call to the -800 failure path.
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("fbid", uid);
                            jsonObj.put("fbname", info.get("fbname"));
                            jsonObj.put("fbpic", info.get("fbpic"));
                            jsonObj.put("fbaccess", accessToken);

                            CallNativeTS(cbSuccess, jsonObj.toString());

                            UnregisterNativeCallbackTS(cbSuccess);
                            UnregisterNativeCallbackTS(cbFailure);
                        } catch (JSONException e) {
                            CallNativeJSONException(cbFailure);

                            UnregisterNativeCallbackTS(cbSuccess);
                            UnregisterNativeCallbackTS(cbFailure);
                        }
                    }

                    @Override
                    public void onLoginFailure(String errorMsg) {
                        // Provider login failures all use code -999, carrying the provider's
                        // message text.
                        CallNativeFailure(cbFailure, -999, errorMsg, null);

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }
                });
        }

        public static void logout() {
            // Has no native callback. When the instance is null, this does nothing silently.
            if (Pati.getFacebookInstance() != null)
                Pati.getFacebookInstance().logout();
        }

        public static void unregister() {
            if (Pati.getFacebookInstance() != null)
                Pati.getFacebookInstance().unregister();
        }


        public static boolean isGrantedPermission(String permissionName) {
            // Reports false instead of failing when Facebook is not initialized, so native callers
            // cannot tell that case apart from a permission that was not granted.
            if (Pati.getFacebookInstance() == null) {
                Log.w("libpatisdk", "facebook instance is not initialized.");
                return false;
            }

            return Pati.getFacebookInstance().isGrantedPermission(permissionName);
        }

        public static void getPermissions(final int cbSuccess, final int cbFailure) {
            if (Pati.getFacebookInstance() == null) {
                CallNativeFailure(cbFailure, -700, "facebook instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                Pati.getFacebookInstance().getPermissions(new FacebookCallback.GetPermissions() {
                    @Override
                    public void onGetPermissionSuccess(String permissionJson) {
                        CallNativeTS(cbSuccess, permissionJson);

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }

                    @Override
                    public void onGetPermissionFailure(String errorMsg) {
                        // Permission lookups and re-asks report failures with code -714 and the
                        // provider's message.
                        CallNativeFailure(cbFailure, -714, errorMsg, null);

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }
                });
            }
        }

        public static void reAskForDeclinedPermission(String permissionName, final int cbSuccess, final int cbFailure) {
            if (Pati.getFacebookInstance() == null) {
                CallNativeFailure(cbFailure, -700, "facebook instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                Pati.getFacebookInstance().reAskForDeclinedPermission(permissionName, new FacebookCallback.ReAskPermission() {
                    @Override
                    public void onReAskPermissionSuccess() {
                        // Success has no data, so an empty JSON object is sent as the payload.
                        CallNativeTS(cbSuccess, "{}");

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }

                    @Override
                    public void onReAskPermissionFailure(String errorMsg) {
                        CallNativeFailure(cbFailure, -714, errorMsg, null);

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }
                });
            }
        }


        public static void getFriends(final int cbSuccess, final int cbFailure) {
            if (Pati.getFacebookInstance() == null) {
                CallNativeFailure(cbFailure, -700, "facebook instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                Pati.getFacebookInstance().getFriend(new FacebookCallback.GetFriends() {
                    @Override
                    public void onGetFriendsSuccess(JSONObject appFriendsInfo, JSONObject nonAppFriendsInfo) {
                        // app_fids collects the keys of appFriendsInfo. For example,
                        // {"111":{...},"222":{...}} gives ["111","222"], in whatever order the
                        // keys iterator returns them.
                        try {
                            JSONArray app_fids = new JSONArray();
                            Iterator<String> itKeys = appFriendsInfo.keys();
                            while (itKeys.hasNext()) {
                                String fid = itKeys.next();
                                app_fids.put(fid);
                            }

                            JSONObject result = new JSONObject();
                            result.put("app_fids", app_fids);
                            result.put("app_finfos", appFriendsInfo);
                            result.put("nonapp_finfos", nonAppFriendsInfo);

                            CallNativeTS(cbSuccess, result.toString());

                            UnregisterNativeCallbackTS(cbSuccess);
                            UnregisterNativeCallbackTS(cbFailure);
                        } catch (JSONException e) {
                            CallNativeJSONException(cbFailure);

                            UnregisterNativeCallbackTS(cbSuccess);
                            UnregisterNativeCallbackTS(cbFailure);
                        }
                    }

                    @Override
                    public void onGetFriendsFailure(String errorMsg) {
                        // Unlike the other failures here, the provider's raw message is sent
                        // without the errorCode/errorMsg JSON wrapper.
                        CallNativeTS(cbFailure, errorMsg);

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }
                });
            }
        }

        public static void requestWithRequestDialog(String params, String message, String title, final int cbSuccess, final int cbFailure) {
            if (Pati.getFacebookInstance() == null) {
                CallNativeFailure(cbFailure, -700, "facebook instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {

                // A parse failure is only logged. jsonParams stays null and the dialog request
                // still goes ahead with null parameters.
                JSONObject jsonParams = null;

                try {
                    jsonParams = new JSONObject(params);
                } catch (JSONException e) {
                    Log.e("libpatisdk", "[PATI] Invalid json params");
                }

                Pati.getFacebookInstance().requestByDialog(
                        jsonParams,
                        title,
                        message,
                        new Callback.FacebookDialogAction() {
                            @Override
                            public void onFacebookDialogActionSuccess(String id) {
                                // The id from the dialog is sent as a bare string, not JSON.
                                CallNativeTS(cbSuccess, id);

                                UnregisterNativeCallbackTS(cbSuccess);
                                UnregisterNativeCallbackTS(cbFailure);
                            }

                            @Override
                            public void onFacebookDialogActionFailure(boolean userCanceled, String errorMsg) {
                                // The provider's errorMsg is dropped. Native code only receives
                                // one of two fixed plain-text messages, chosen by userCanceled.
                                if (userCanceled) CallNativeTS(cbFailure, "user canceled request");
                                else CallNativeTS(cbFailure, "error sending request");

                                UnregisterNativeCallbackTS(cbSuccess);
                                UnregisterNativeCallbackTS(cbFailure);
                            }
                        }
                );
            }
        }

        public static void feedWithFeedDialog(String params, final int cbSuccess, final int cbFailure) {
            if (Pati.getFacebookInstance() == null) {
                CallNativeFailure(cbFailure, -700, "facebook instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {

                // Here the parameters are parsed inside the try block, so invalid JSON skips the
                // dialog completely. The request dialog above does the opposite.
                try {

                    Pati.getFacebookInstance().publishFeedByDialog(
                            new JSONObject(params),
                            new Callback.FacebookDialogAction() {
                                @Override
                                public void onFacebookDialogActionSuccess(String id) {
                                    CallNativeTS(cbSuccess, id);

                                    UnregisterNativeCallbackTS(cbSuccess);
                                    UnregisterNativeCallbackTS(cbFailure);
                                }

                                @Override
                                public void onFacebookDialogActionFailure(boolean userCanceled, String errorMsg) {
                                    if (userCanceled) CallNativeTS(cbFailure, "user canceled request");
                                    else CallNativeTS(cbFailure, "error sending request");

                                    UnregisterNativeCallbackTS(cbSuccess);
                                    UnregisterNativeCallbackTS(cbFailure);
                                }
                            }
                    );

                } catch (JSONException e) {
                    // Plain text, not the errorCode JSON used by CallNativeFailure.
                    CallNativeTS(cbFailure, "Invalid json params");

                    UnregisterNativeCallbackTS(cbSuccess);
                    UnregisterNativeCallbackTS(cbFailure);
                }
            }
        }

    }

    /**
     * Kakao operations. The init methods return Pati's result directly. Every other operation uses
     * the -700 guard and releases both IDs, and most pass a NativeKakaoCallback that forwards the
     * outcome.
     */
    public static class NativeKakao {

        public static boolean initKakao(String clientID, String clientSecret) {
            // The three init variants differ only in which Pati init method they call. The variant
            // chosen decides what isKakaoV1 and isKakaoV3 later report, which changes how the send
            // methods below build their metadata.
            return Pati.getInstance().initKakao(clientID, clientSecret);
        }

        public static boolean initKakao_v1(String clientID, String clientSecret) {
            return Pati.getInstance().initKakao_v1(clientID, clientSecret);
        }

        public static boolean initKakao_v3(String clientID, String clientSecret) {
            return Pati.getInstance().initKakao_v3(clientID, clientSecret);
        }

        public static void login(final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getKakaoInstance().login(new NativeKakaoCallback(cbSuccess, cbFailure));
        }

        public static void logout(final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getKakaoInstance().logout(new NativeKakaoCallback(cbSuccess, cbFailure));
        }

        public static void unregister(final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getKakaoInstance().unregister(new NativeKakaoCallback(cbSuccess, cbFailure));
        }

        public static void getFriends(final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getKakaoInstance().getFriends(new NativeKakaoCallback(cbSuccess, cbFailure));
        }
        public static void getChatRooms(final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getKakaoInstance().getChatRooms(new NativeKakaoCallback(cbSuccess, cbFailure));
        }

        public static void sendInvite(String receiverID, String templateId, String nick, String params, final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                // The invite metadata map has two fixed keys: sender_nick from nick, and
                // executeurl from params, passed as a raw string.
                HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
                linkMessageMetaInfo.put("sender_nick", nick);
                linkMessageMetaInfo.put("executeurl", params);

                Pati.getKakaoInstance().sendLinkMessage(receiverID, templateId, linkMessageMetaInfo, new NativeKakaoCallback(cbSuccess, cbFailure));
            }
        }

        public static void sendInviteWithSupportedOS(String receiverID, String templateId, String gameStatus, String meta, final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                // An empty metadata map is passed; gameStatus goes as its own argument, and meta
                // is not used by this method.
                HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();

                Pati.getKakaoInstance().sendInviteWithSupportedOS(receiverID, templateId, gameStatus, linkMessageMetaInfo, new NativeKakaoCallback(cbSuccess, cbFailure));
            }
        }

        public static void sendMessageWithImage(String receiverID, String message, String imagePath, String templateId, final int cbSuccess, final int cbFailure) {

            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
                return;
            }
            HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
            // Kakao v1 takes message as plain text. Other versions expect message to be JSON, and
            // only v3 reads it.
            if(Pati.getKakaoInstance().isKakaoV1()) {

                linkMessageMetaInfo.put("message", message);

                // BitmapFactory.decodeFile returns null when the file cannot be decoded. In that
                // case the "image" key holds null instead of being left out.
                if(imagePath != null && !imagePath.isEmpty())
                    linkMessageMetaInfo.put("image", BitmapFactory.decodeFile(imagePath));

                Pati.getKakaoInstance().sendLinkMessage(receiverID, templateId, linkMessageMetaInfo, new NativeKakaoCallback(cbSuccess, cbFailure));
            }
            else{
                try {
                    if(Pati.getKakaoInstance().isKakaoV3()){
                        // In v3, a message that is not valid JSON goes to the -500 failure path.
                        JSONObject jsonObj = new JSONObject(message);
                        String executeUrl = jsonObj.optString("executeurl","");
                        if(executeUrl != null && !executeUrl.isEmpty())
                            linkMessageMetaInfo.put("executeurl", executeUrl);

                        // getJSONObject throws when "tag" is missing or is not an object, so in v3
                        // a message without a tag object also ends in -500.
                        JSONObject tag = jsonObj.getJSONObject("tag");
                        if(tag != null){
                            Iterator<String> keys = tag.keys();
                            while(keys.hasNext()){
                                String k = keys.next();
                                String v = tag.getString(k);
                                // Each tag entry becomes a top-level metadata key. For example,
                                // {"tag":{"lv":"3"}} adds lv=3 beside executeurl.
                                linkMessageMetaInfo.put(k,v);
                            }
                        }
                    }

                    // Outside v1, the image path is passed as a string, not decoded here. Versions
                    // other than v3 get an empty metadata map.
                    Pati.getKakaoInstance().sendMessageWithImage(receiverID, templateId, imagePath,linkMessageMetaInfo, new NativeKakaoCallback(cbSuccess, cbFailure));
                }
                catch(JSONException e) {
                    CallNativeFailure(cbFailure, -500, "invalid json in kakao", null);

                    UnregisterNativeCallbackTS(cbSuccess);
                    UnregisterNativeCallbackTS(cbFailure);
                }
            }
        }



        /**
         * Reads every argument from one JSON object. For example,
         * {"receiver":"r1","templateId":"t1","msg":"hi","tag":{"lv":"3"}} gives receiver r1,
         * template t1 and metadata message=hi, lv=3.
         */
        public static void sendTagMessageWithImage(String jsonStr,final int cbSuccess, final int cbFailure){
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                try{
                    JSONObject json = new JSONObject(jsonStr);
                    String receiverID = json.optString("receiver","");
                    String templateId = json.optString("templateId","");
                    HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
                    linkMessageMetaInfo.put("message", json.optString("msg",""));

                    String imagePath = json.optString("imagePath","");
                    if(imagePath != null && !imagePath.isEmpty())
                        linkMessageMetaInfo.put("image", BitmapFactory.decodeFile(imagePath));

                    // opt returns null when the key is absent, so a tag is optional here, unlike
                    // the v3 path of sendMessageWithImage. A tag that is not an object still
                    // throws in getJSONObject.
                    if(json.opt("tag") != null) {
                        JSONObject obj = json.getJSONObject("tag");
                        // names() is called again on each pass, and its index i pairs with
                        // getString(k) to copy each tag entry.
                        for (int i = 0; i < obj.length(); i++) {
                            String k = obj.names().getString(i);
                            String v = obj.getString(k);
                            linkMessageMetaInfo.put(k, v);
                        }
                    }

                    // Only v1 sends anything. Every other version delivers an empty string to
                    // cbFailure, and the callback then releases both IDs.
                    if(Pati.getKakaoInstance().isKakaoV1()){
                        Pati.getKakaoInstance().sendLinkMessage(receiverID, templateId, linkMessageMetaInfo, new NativeKakaoCallback(cbSuccess, cbFailure));
                    }
                    else {
                        new NativeKakaoCallback(cbSuccess, cbFailure).onKakaoCallbackFailure("");
                    }
                }
                catch(JSONException e){
                    CallNativeFailure(cbFailure, -500, "invalid json in kakao", null);

                    UnregisterNativeCallbackTS(cbSuccess);
                    UnregisterNativeCallbackTS(cbFailure);
                }
            }
        }

        public static void sendLinkMessage(String receiverId, String templateId, String jsonMetaInfo, final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                try {
                    HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();

                    // Only v1 and v3 parse jsonMetaInfo. Other versions send an empty metadata map
                    // and ignore the string completely, even when it is invalid JSON.
                    if(Pati.getKakaoInstance().isKakaoV1() || Pati.getKakaoInstance().isKakaoV3()){
                        Log.e("libpatisdk", " metainfo json parsing start: " + jsonMetaInfo);
                        JSONObject metaInfo = new JSONObject(jsonMetaInfo);
                        String imagePath = metaInfo.optString("imagePath","");
                        if(imagePath != null && !imagePath.isEmpty())
                            linkMessageMetaInfo.put("image", BitmapFactory.decodeFile(imagePath));
                        Log.e("libpatisdk", "imagePath string : " + imagePath);

                        String executeUrl = metaInfo.optString("executeurl","");
                        if(executeUrl != null && !executeUrl.isEmpty())
                            linkMessageMetaInfo.put("executeurl", executeUrl);

                        Log.e("libpatisdk", "executeUrl string : " + executeUrl);


                        // optString returns the tag's JSON text when tag is an object, so a
                        // non-empty value means a tag is present. A plain string tag such as "x"
                        // passes this check, then makes getJSONObject throw, and ends in -500.
                        String str_tag = metaInfo.optString("tag","");

                        if(str_tag != null && !str_tag.isEmpty()) {
                            JSONObject tag = metaInfo.getJSONObject("tag");
                            Log.e("libpatisdk", "tag string  : " + tag.toString());
                            if(tag != null){
                                Iterator<String> keys = tag.keys();
                                Log.e("libpatisdk", "tag iterator in ");
                                while(keys.hasNext()){
                                    String k = keys.next();
                                    Log.e("libpatisdk", "tag iterator working:  " + k);
                                    String v = tag.getString(k);
                                    linkMessageMetaInfo.put(k,v);
                                }
                                Log.e("libpatisdk", "tag iterator end ");
                            }
                        }
                    }

                    Pati.getKakaoInstance().sendLinkMessage(receiverId, templateId, linkMessageMetaInfo, new NativeKakaoCallback(cbSuccess, cbFailure));

                } catch (JSONException e) {
                    CallNativeFailure(cbFailure, -500, "invalid json in kakao", null);

                    UnregisterNativeCallbackTS(cbSuccess);
                    UnregisterNativeCallbackTS(cbFailure);
                }
            }
        }


        public static void sendMessageToChatRoom(String receiverId, String templateId, String jsonMetaInfo, final int cbSuccess, final int cbFailure) {

            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);
                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else {
                // The metadata goes through as the raw JSON string; any parsing happens in the
                // Kakao instance, not here.
                Pati.getKakaoInstance().sendMessageToChatRoom(receiverId, templateId, jsonMetaInfo, new NativeKakaoCallback(cbSuccess, cbFailure));
            }

        }
        public static void postKakaoStory(String bitmapPath, String message, final int cbSuccess, final int cbFailure) {
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            } else
                Pati.getKakaoInstance().postKakaoStory(bitmapPath, message, new NativeKakaoCallback(cbSuccess, cbFailure));
        }

        public static void showKakaoMessageBlockDialog(final int cbSuccess, final int cbFailure){
            if (Pati.getKakaoInstance() == null) {
                CallNativeFailure(cbFailure, -700, "kakao instance is not initialized.", null);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            }
            else
                Pati.getKakaoInstance().showKakaoMessageBlockDialog(new NativeKakaoCallback(cbSuccess, cbFailure));
        }

        /**
         * Same forwarding as the other provider callbacks: the string goes to the matching ID
         * unchanged, and both IDs are released after either outcome.
         */
        protected static class NativeKakaoCallback implements Callback.KakaoCallback {

            final int _cbSuccess;
            final int _cbFailure;

            public NativeKakaoCallback(int cbSuccess, int cbFailure) {
                _cbSuccess = cbSuccess;
                _cbFailure = cbFailure;
            }

            @Override
            public void onKakaoCallbackSuccess(String jsonString) {
                CallNativeTS(_cbSuccess, jsonString);

                UnregisterNativeCallbackTS(_cbSuccess);
                UnregisterNativeCallbackTS(_cbFailure);
            }

            @Override
            public void onKakaoCallbackFailure(String jsonString) {
                CallNativeTS(_cbFailure, jsonString);

                UnregisterNativeCallbackTS(_cbSuccess);
                UnregisterNativeCallbackTS(_cbFailure);
            }
        }
    }


    /**
     * Buffered preference writes. set and remove gather on one shared editor until save commits
     * it. get and contain read the preferences object, and by the SharedPreferences contract they
     * do not see changes that have not been committed.
     */
    public static class NativeSharedPreferences {
        /**
         * The pending editor; null when there are no edits waiting to be committed.
         */
        private static SharedPreferences.Editor _editor;

        private static SharedPreferences.Editor openEditor() {
            // Created lazily from the current preferences object and reused, so every set and
            // remove before the next successful save goes into the same batch.
            if (_editor == null)
                _editor = Pati.getInstance().getSharedPreferences().edit();
            return _editor;
        }

        public static void load() {
            // Delegates to Pati; the editor already opened here is not reset by it.
            Pati.getInstance().loadSharedPreferences();
        }

        /**
         * commit() writes synchronously. On success the editor is dropped, so the next set starts
         * a new batch. On failure it is kept, so the same edits can be committed by calling save
         * again. Returns false when there was nothing pending.
         */
        public static boolean save() {

            if(_editor != null) {
                if(_editor.commit()) {
                    _editor = null;
                    return true;
                }
            }

            return false;
        }

        public static boolean contain(String key) {

            // Both the Pati instance and its loaded preferences are checked, so calling this
            // before either exists returns false instead of throwing.
            if(Pati.getInstance() == null) {
                Log.e("libpatisdk", "NativeSharedPref accessed non-initialized Pati Instance. key : " + key);
                return false;
            }
            if(Pati.getInstance().getSharedPreferences() == null) {
                Log.e("libpatisdk", "NativeSharedPref accessed non-loaded Shared Preferences Instance. key : " + key);
                return false;
            }
            return Pati.getInstance().getSharedPreferences().contains(key);
        }

        public static String get(String key, String defaultValue) {
            // Only the Pati instance is checked, not the preferences object. When it is missing,
            // an empty string comes back, not defaultValue.
            if(Pati.getInstance() == null) {
                Log.e("libpatisdk", "NativeSharedPref accessed non-initialized Pati Instance.");
                return "";
            }

            SharedPreferences sp = Pati.getInstance().getSharedPreferences();
            return sp.getString(key, defaultValue);
        }

        public static void set(String key, String value) {
            if(Pati.getInstance() == null) {
                Log.e("libpatisdk", "NativeSharedPref accessed non-initialized Pati Instance.");
                return;
            }

            // Buffered only; nothing reaches storage until save succeeds.
            SharedPreferences.Editor editor = openEditor();
            editor.putString(key, value);
        }

        public static void remove(String key) {
            if(Pati.getInstance() == null) {
                Log.e("libpatisdk", "[PATI] NativeSharedPref accessed non-initialized Pati Instance.");
                return;
            }

            SharedPreferences.Editor editor = openEditor();
            // Like set, the removal waits in the shared editor until save.
            editor.remove(key);
        }

    }

    public static class NativeHttpRequest {

        /**
         * The same test URL goes to both the HTTP client and the message routing service, so both
         * switch together.
         */
        public static void setTestMode(String url) {
            HttpRequest.setTestMode(url);
            MessageRoutingService.setTestMode(url);
        }

        public static void setClientKey(String clientKey) {
            HttpRequest.setClientKey(clientKey);
        }

        public static void setSessionCookie(String cookie) {
            HttpRequest.setSessionCookie(cookie);
        }

        public static void clearCookie() {
            HttpRequest.clearCookie();
        }


        /**
         * Parses json on the calling thread, then runs the request on a ThreadPool worker. Replies
         * therefore come from that worker, which is why the thread-safe wrappers are used. Either
         * outcome releases both IDs.
         */
        public static void postRequestJSON(String api, String json, boolean useCookie, final int cbSuccess, final int cbFailure) {
            try {
                JSONObject request = new JSONObject(json);

                ThreadPool.execute(new HttpRequest(api, true, request, useCookie) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A null server result is sent as an empty string, so cbSuccess always
                        // receives a non-null String.
                        if(result != null) {
                            CallNativeTS(cbSuccess, result.toString());
                        }
                        else {
                            CallNativeTS(cbSuccess, "");
                        }

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
                        // Unlike the payment callbacks, the int code goes through
                        // CallNativeFailure and so appears as a bare number, for example
                        // "errorCode":404.
                        CallNativeFailure(cbFailure, errorCode, errorMsg, otherInfos);

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }
                });
            }
            catch (JSONException e) {
                CallNativeJSONException(cbFailure);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            }
        }


        public static void postRequestJSONWithFiles(String api, String json, String files, boolean useCookie, final int cbSuccess, final int cbFailure) {
            try {
                // Both json and files are parsed before any request is made. If either is invalid,
                // no request is sent and -800 goes to cbFailure.
                JSONObject request = new JSONObject(json);
                JSONObject fileDic = new JSONObject(files);

                ThreadPool.execute(new HttpRequest(api, true, request, fileDic, useCookie) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if(result != null) {
                            CallNativeTS(cbSuccess, result.toString());
                        }
                        else {
                            CallNativeTS(cbSuccess, "");
                        }

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
                        CallNativeFailure(cbFailure, errorCode, errorMsg, otherInfos);

                        UnregisterNativeCallbackTS(cbSuccess);
                        UnregisterNativeCallbackTS(cbFailure);
                    }
                });
            }
            catch (JSONException e) {
                CallNativeJSONException(cbFailure);

                UnregisterNativeCallbackTS(cbSuccess);
                UnregisterNativeCallbackTS(cbFailure);
            }

        }
    }

    public static void runAsync(final int cbID) {
        // Runs a native callback on a ThreadPool worker. The callback gets an empty JSON object
        // and is released right after, so native code can run work off the thread that called
        // this.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CallNativeTS(cbID, "{}");
                UnregisterNativeCallbackTS(cbID);
            }
        });
    }


    public static void initializeMeRSService(int gameid, String uid, String token, int callback) {
        // Every argument goes straight to MessageRoutingService.init; callback is a native ID
        // handled there.
        MessageRoutingService.init(gameid, uid, token, callback);
    }

    public static void joinChannel(int channel) {
        MessageRoutingService inst = MessageRoutingService.getInstanceIfExist();
        // joinChannel, leaveChannel and sendMessage do nothing until the routing service has been
        // initialized.
        if (inst != null) inst.join(channel);
    }

    public static void leaveChannel(int channel) {
        MessageRoutingService inst = MessageRoutingService.getInstanceIfExist();
        if (inst != null) inst.leave(channel);
    }

    public static void sendMessage(int msgType, String channel, String message) {
        MessageRoutingService inst = MessageRoutingService.getInstanceIfExist();
        if (inst != null) inst.send(msgType, channel, message);
    }

    public static void setChatMessageCallback(int callback) {
        MessageRoutingService inst = MessageRoutingService.getInstanceIfExist();
        // Without a routing service, the callback gets one {"command":"ERR","errorMsg":"Initialize
        // Required"} message and is released at once. Otherwise the instance keeps the ID for
        // later chat messages, and it stays registered.
        if (inst == null) {
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("command", "ERR");
                jObj.put("errorMsg", "Initialize Required");

                CallNativeTS(callback, jObj.toString());
                UnregisterNativeCallbackTS(callback);
            }
            catch (JSONException e) {
                // Fixed literal used when building the error object fails, so the callback still
                // receives an ERR command before it is released.
                CallNativeTS(callback, "{ \"command\":\"ERR\", \"errorMsg\":\"invalid json\" }");
                UnregisterNativeCallbackTS(callback);
            }
        }
        else {
            inst.updateMsgCallback(callback);
        }
    }
}
