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

	public interface GetCashProducts {
		void onSuccess(JSONObject result);

		void onFailure(String errorCode, String errorMsg, JSONObject otherInfos);
	}

	public interface PurchaseCashProductFailure {
		void onFailure(String errorCode, String errorMsg, JSONObject otherInfos);
	}
}
