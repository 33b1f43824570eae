/*
 * Groups the SDK's answer interfaces as nested types of one holder class. Most pair a success
 * method with a failure method; PurchaseCashProductFailure has only a failure method, and
 * PurchaseCashProductResult reports both outcomes through one boolean.
 */
package com.ixberel.api;

import org.json.JSONObject;

/**
 * The callbacks through which the SDK's parts answer their callers, NativeSupport above all.
 */
public class Callback {

	public interface KakaoCallback {
		void onKakaoCallbackSuccess(String jsonString);

		void onKakaoCallbackFailure(String jsonString);
	}

	/**
	 * IAPNaver.requestProductInfos answers with the asked products whose store id the store knows,
	 * keyed by game product id. A JSON error gives "-800" with null otherInfos.
	 */
	public interface GetCashProducts {
		void onSuccess(JSONObject result);

		/**
		 * Error codes here are strings, unlike HttpRequest's int codes.
		 */
		void onFailure(String errorCode, String errorMsg, JSONObject otherInfos);
	}

	public interface PurchaseCashProductFailure {
		void onFailure(String errorCode, String errorMsg, JSONObject otherInfos);
	}

	public interface PurchaseCashProductResult {
		void onResult(boolean isSuccess, JSONObject result);
	}

	public interface GooglePlusCallback {
		void onGooglePlusCallbackSuccess(String jsonString);

		void onGooglePlusCallbackFailure(String jsonString);
	}

	public interface NaverCallback {
		void onNaverCallbackSuccess(String jsonString);

		void onNaverCallbackFailure(String jsonString);
	}

	public interface FacebookDialogAction {
		void onFacebookDialogActionSuccess(String id);

		void onFacebookDialogActionFailure(boolean userCanceled, String errorMsg);
	}
}
