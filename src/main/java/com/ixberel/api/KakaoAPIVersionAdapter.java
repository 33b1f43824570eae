/*
 * Abstract base for version-specific adapters of a messaging and social SDK: subclasses supply
 * lifecycle forwarding, login and logout, friends and chat rooms, messages, story posts and
 * payment calls. The version is found by comparing the string from getVersion. The constructor
 * stores only the context.
 */
package com.ixberel.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class KakaoAPIVersionAdapter {
    protected Context _context;

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();

    public abstract String  getVersion();
    /**
     * Exact string match on getVersion, which therefore must not return null.
     */
    public boolean isKakaoV1() { return getVersion().equals("1"); }
    public boolean isKakaoV2() { return getVersion().equals("2"); }
    public boolean isKakaoV3() {
        return getVersion().equals("3");
    }

    /**
     * clientID and clientSecret are not kept here, so a subclass that needs them must store them
     * in its own constructor.
     */
    public KakaoAPIVersionAdapter(Context context, String clientID, String clientSecret){
        _context = context;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void sendInviteWithSupportedOS(final String receiverId, final String message, final String imageURL, final HashMap<String, Object> kakaoTaskQueueObject, final Callback.KakaoCallback callback);
    public abstract void sendMessageWithImage(final String receiverId, final String message, final String imageURL, final HashMap<String, Object> queueObj, final Callback.KakaoCallback callback);
    public abstract void getFriends(final Callback.KakaoCallback callback);
    public abstract void getChatRooms(final Callback.KakaoCallback callback);
    public abstract void sendMessageToChatRoom(final String chatRoomId, final String message, final String imageURL, final Callback.KakaoCallback callback);
    public abstract void sendLinkMessage(final  String receiverId, final String message, final HashMap<String, Object> queueObj, final Callback.KakaoCallback callback);
    public abstract void postKakaoStory(final String message, final String linkURL, final Callback.KakaoCallback callback);

    public abstract void login(final Callback.KakaoCallback callback);
    public abstract void login(boolean shouldCombineAuth, final Callback.KakaoCallback callback);
    public abstract void unregister(final Callback.KakaoCallback callback);
    public abstract void logout(final Callback.KakaoCallback callback);

    /**
     * Payments use the same failure and product callback types as IAPGooglePlay's purchaseProduct
     * and getCashProducts.
     */
    public abstract void requestPayment(final String productId, final String oid, final Callback.PurchaseCashProductFailure failure);
    public abstract void retrieveCashProducts(final JSONObject products, final Callback.GetCashProducts callback);

    public abstract void showKakaoMessageBlockDialog(final Callback.KakaoCallback callback);
    public abstract void onPurchaseCallbackReady();
}
