/*
 * Wraps the com.teltarix KG SDK behind the adapter interface for version "3". It covers login,
 * paged loading of friends and group chats, and sending template messages. Each operation runs
 * asynchronously and answers through a Callback.KakaoCallback with JSON text. Login keeps a single
 * pending callback in _curLoginCallback, so a second login made before the first finishes is
 * refused. getFriends and getChatRooms fill the _friendInfo and _chatRoomInfo caches and advance
 * their offset/limit paging state. The send methods look receivers up in those caches, so they
 * only work after the matching load call. Failures become {"status":code,"message":text}, and the
 * payment and story calls always fail with -999.
 */
package com.ixberel.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkGroupChat;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoAPI_v3 extends KakaoAPIVersionAdapter
{
    /**
     * Set to true when setLoginInfo delivers login data, and back to false after a successful
     * logout.
     */
    private boolean IsAutoLogin = false;

    @Override
    public String getVersion() {
        return "3";
    }

    /**
     * Every SDK call in this class casts _context to Activity, so the Context given here must be
     * an Activity or those calls throw ClassCastException.
     */
    public KakaoAPI_v3(final Context context, String clientID, String clientSecret) {
        super(context, clientID, clientSecret);
    }

    /**
     * Starts the KG session without logging in. A failure is routed through CallLoginFailure,
     * which does nothing unless a login callback is pending at that moment.
     */
    private void start() {
        KGSession.start((Activity) _context, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    Log.d("libpatisdk", "sucess kakao start");
                } else {
                    String msg = result.getDescription();
                    Log.e("libpatisdk", "kakao init start failed : " + msg);
                    // The caller sees status -711, with the fixed error JSON text carried as the
                    // message string.
                    CallLoginFailure(-711, "{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
                }
            }
        });
    }

    /**
     * The lifecycle hooks and onActivityResult are empty; the SDK is driven only through the
     * explicit calls below.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Wraps code and message as {"status":code,"message":message}. For example, code -718 with
     * "same api in progress" gives {"status":-718,"message":"same api in progress"}.
     */
    private void CallFailure(Callback.KakaoCallback callback, int code, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", code);
            json.put("message", message);
            callback.onKakaoCallbackFailure(json.toString());
        } catch (JSONException e) {
            // If building the JSON fails, a fixed error JSON string is sent instead, so the
            // callback is still answered once.
            callback.onKakaoCallbackFailure("{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
        }
    }

    /**
     * Reports a failure only when a login is pending. It then clears the pending callback, so a
     * later login() is accepted and the same callback is never answered twice.
     */
    private void CallLoginFailure(int code, String message) {
        if (_curLoginCallback != null) {
            CallFailure(_curLoginCallback, code, message);
            _curLoginCallback = null;
        }
    }

    /**
     * Builds the login success payload from the current local player and hands it to the pending
     * login callback. It must only run while _curLoginCallback is set, because both branches call
     * it directly.
     */
    private void setLoginInfo() {

        //get userinfo
        KGLocalPlayer localplayer = KGLocalPlayer.getCurrentPlayer();
        KGIdpProfile idpprofile = localplayer.getIdpProfile();
        // The current player's IdP profile is cast to KGKakaoProfile. This matches the login path
        // in this class, which only logs in with the IdP code named "Kakao".
        KGKakaoProfile prof = (KGKakaoProfile)idpprofile;


        try {
            JSONObject userinfo = new JSONObject();
            userinfo.put("nickname",prof.getNickname());
            // The numeric ids (service user id, IdP user id, player id) are sent as strings.
            // "msg_blocked" is the inverse of isAllowedMessage().
            userinfo.put("user_id", String.valueOf(prof.getServiceUserId()));
            userinfo.put("user_uuid", prof.getUUID());
            userinfo.put("user_game_id", String.valueOf(idpprofile.getIdpUserId()));
            userinfo.put("player_id", String.valueOf(localplayer.getPlayerId()));
            userinfo.put("profile_image_url", prof.getThumbnailImageUrl());
            userinfo.put("msg_blocked", !prof.isAllowedMessage());

            JSONObject ret = new JSONObject();
            // The success payload has the shape {"accesstoken":..., "userinfo":{...}}, with the
            // session token taken from KGSession at this moment.
            ret.put("accesstoken", KGSession.getAccessToken());
            ret.put("userinfo", userinfo);
            IsAutoLogin = true;
            _curLoginCallback.onKakaoCallbackSuccess(ret.toString());
        } catch (JSONException e) {
            _curLoginCallback.onKakaoCallbackFailure("{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
        }

        // Clearing the pending callback in both outcomes lets the next login() call proceed
        // instead of being rejected with -718.
        _curLoginCallback = null;
    }

    @Override
    public void login(final Callback.KakaoCallback callback) {
        // Delegates with forceAuth set to false.
        login(false, callback);
    }

    @Override
	public void login(final boolean forceAuth, final Callback.KakaoCallback callback)
    {
        // Only one login may be in flight. A concurrent call gets -718 on its own callback and
        // leaves the pending one untouched.
        if(_curLoginCallback != null)
        {
            CallFailure(callback, -718, "same api in progress");
        }
        else
        {
            // The callback is stored before the session starts, because the nested results find it
            // only through this field, via setLoginInfo or CallLoginFailure.
            _curLoginCallback = callback;

            // start
            KGSession.start((Activity) _context, new KGResultCallback<Void>() {
                @Override
                public void onResult(KGResult<Void> result) {
                    if (result.isSuccess()) {
                        Log.d("libpatisdk", "sucess kakao start");
                        // login...
                        if (!KGSession.isLoggedIn()) {
                            // Scans the IdP enum for the constant whose name is exactly "Kakao"
                            // and starts the custom-UI login with it. The break stops after the
                            // first match.
                            KGIdpProfile.KGIdpCode idpcodes[] = KGIdpProfile.KGIdpCode.values();
                            for (int index = 0; index < idpcodes.length; index++) {
                                String classname = "Kakao";
                                if (idpcodes[index].name().equals(classname)) {
                                    Log.d("libpatisdk", "kakao login type : " + classname);
                                    KGSessionForCustomUI.login((Activity) _context, idpcodes[index], new KGResultCallback<Void>() {
                                        @Override
                                        public void onResult(KGResult<Void> result) {
                                            if (result.isSuccess()) {
                                                // A successful login falls through to setLoginInfo,
                                                // which reads the now-current player and answers the
                                                // stored callback.
                                                setLoginInfo();
                                            } else {
                                                String msg = "failed kakao login. msg=" + result.getDescription();
                                                Log.d("libpatisdk", msg);
                                                // The SDK's own result code and message are passed
                                                // on, and the pending callback is cleared.
                                                CallLoginFailure(result.getCode(), result.getMessage());
                                            }
                                        }
                                    });
                                    break;
                                }
                            }
                        } else {
                            setLoginInfo();
                        }
                    } else {
                        String msg = result.getDescription();
                        Log.e("libpatisdk", "kakao init start failed : " + msg);
                        CallLoginFailure(-711, "{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
                    }
                }
            });
        }
    }

    @Override
    public void logout(final Callback.KakaoCallback callback) {
        // On success the auto-login flag is cleared after the caller is notified. Failures go to
        // the callback passed in.
        KGSessionForCustomUI.logout((Activity) _context, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    callback.onKakaoCallbackSuccess("");
                    IsAutoLogin = false;
                } else {
                    String msg = "failed to logout. msg=" + result.getDescription();
                    Log.d("libpatisdk", msg);
                    CallFailure(callback, result.getCode(), result.getMessage());
                }
            }
        });
    }


    @Override
    public void unregister(final Callback.KakaoCallback callback) {
        // Unregistering is the same as logging out: success and failure both reach the given
        // callback through logout.
        logout(callback);
    }

    /**
     * Cache from receiver key to profile, filled by the friend builders. It is created on the
     * first successful getFriends call, and its null state means friends were never loaded.
     */
    private HashMap<String, KGKakaoProfile> _friendInfo;
    /**
     * Cache from chat id string to group chat, filled by getChatRooms and read by
     * sendMessageToChatRoom.
     */
    private HashMap<String, KGKakaoTalkGroupChat> _chatRoomInfo;

    /**
     * Paging cursors for friends and chat rooms. A limit of -1 marks that every page has been
     * delivered, so later load calls return empty results without asking the SDK.
     */
    private int friend_offset, friend_limit, chatrooms_offset, chatrooms_limit;

    /**
     * Turns app-registered friends into JSON user objects and caches each profile under its
     * receiver key. The profile is obtained by casting each player's IdP profile to
     * KGKakaoProfile.
     */
    private JSONArray buildFriendsInfoArray(List<KGPlayer> info) throws JSONException{
        JSONArray array = new JSONArray();
        for (KGPlayer friend : info) {
            KGIdpProfile idpProfile = friend.getIdpProfile();
            KGKakaoProfile kakaoProfile = (KGKakaoProfile) idpProfile;

            String userID = String.valueOf(kakaoProfile.getServiceUserId());
            // The cache key is the service user id text unless that text is "0", in which case the
            // UUID is used. For example, id 12345 gives key "12345", while id 0 gives the UUID.
            // The JSON still reports user_id "0" in that case, so callers must send user_uuid as
            // the receiver id.
            if (userID.isEmpty() || userID.equals("0")) {
                if (kakaoProfile.getServiceUserId() != 0)
                    userID = String.valueOf(kakaoProfile.getServiceUserId());
                else
                    userID = kakaoProfile.getUUID();
            }
            JSONObject userinfo = new JSONObject();
            userinfo.put("nickname", kakaoProfile.getNickname());
            userinfo.put("user_id", String.valueOf(kakaoProfile.getServiceUserId()));
            userinfo.put("user_uuid", kakaoProfile.getUUID());
            userinfo.put("user_game_id", String.valueOf(kakaoProfile.getIdpUserId()));
            userinfo.put("profile_image_url", kakaoProfile.getThumbnailImageUrl());
            userinfo.put("msg_blocked", !kakaoProfile.isAllowedMessage());

            array.put(userinfo);

            // Later entries with the same key replace earlier ones, so duplicates keep the last
            // profile seen.
            _friendInfo.put(userID, kakaoProfile);
        }

        return array;
    }
    /**
     * Same conversion and keying as buildFriendsInfoArray, but for invitable friends, who come as
     * KGKakaoProfile directly rather than through KGPlayer.
     */
    private JSONArray buildNonAppFriendsInfoArray(List<KGKakaoProfile> info) throws JSONException{
        JSONArray array = new JSONArray();
        for (KGKakaoProfile kakaoProfile : info) {
            String userID = String.valueOf(kakaoProfile.getServiceUserId());
            if (userID.isEmpty() || userID.equals("0")) {
                if (kakaoProfile.getServiceUserId() != 0)
                    userID = String.valueOf(kakaoProfile.getServiceUserId());
                else
                    userID = kakaoProfile.getUUID();
            }
            JSONObject userinfo = new JSONObject();
            userinfo.put("nickname", kakaoProfile.getNickname());
            userinfo.put("user_id", String.valueOf(kakaoProfile.getServiceUserId()));
            userinfo.put("user_uuid", kakaoProfile.getUUID());
            userinfo.put("user_game_id", String.valueOf(kakaoProfile.getIdpUserId()));
            userinfo.put("profile_image_url", kakaoProfile.getThumbnailImageUrl());
            userinfo.put("msg_blocked", !kakaoProfile.isAllowedMessage());

            array.put(userinfo);

            _friendInfo.put(userID, kakaoProfile);
        }

        return array;
    }

    @Override
    public void getFriends(final Callback.KakaoCallback callback) {
        // KGKakaoProfile.loadRecommendedInvitableFriendProfiles

        KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
            @Override
            public void onResult(KGResult<List<KGPlayer>> appResult) {
                if (appResult.isSuccess()) {

                    // The first successful call sets up paging with offset 0 and page size 2000.
                    // Nothing in this class resets _friendInfo afterwards, so the cursor carries
                    // over between calls.
                    if(_friendInfo == null)
                    {
                        friend_offset = 0;
                        friend_limit = 2000;
                        _friendInfo = new HashMap<String, KGKakaoProfile>();
                    }

                    // After the last page, both arrays come back empty. The app-friend request
                    // above is still made before this check.
                    if(friend_limit == -1)
                    {
                        JSONObject _ret = new JSONObject();
                        JSONArray _empty = new JSONArray();
                        try {
                            _ret.put("app_friends_info", _empty);
                            _ret.put("friends_info", _empty);
                            callback.onKakaoCallbackSuccess(_ret.toString());
                        } catch (JSONException e) {
                            CallFailure(callback, 999, "empty json set error!");
                        }
                    }
                    else {
                        //친구 목록 얻기
                        KGKakaoProfile.loadRecommendedInvitableFriendProfiles(
                                friend_offset,
                                friend_limit,
                                new KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse>() {
                                    @Override
                                    public void onResult(KGResult<KGKakaoProfile.KGKakaoFriendsResponse> nonAppResult) {
                                        if (nonAppResult.isSuccess()) {
                                            KGKakaoProfile.KGKakaoFriendsResponse response = nonAppResult.getContent();
                                            // totalCount is the invitable-friend total reported by
                                            // the SDK and drives the cursor update below.
                                            int totalCount = response.getTotalCount();

                                            JSONObject ret = new JSONObject();

                                            try {
                                                // The full app-friend list is rebuilt and returned
                                                // on every page; only the invitable list is paged.
                                                ret.put("app_friends_info", buildFriendsInfoArray(appResult.getContent()));
                                                ret.put("friends_info", buildNonAppFriendsInfoArray(response.getFriendList()));
                                                Log.d("libpatisdk", String.format("friend totalCount: %s,  friend_offset:%s, friend_limit: %s", totalCount, friend_offset, friend_limit));

                                                // With a total of 4500, the offsets go 0, 2000,
                                                // 4000, and after the third page the offset becomes
                                                // 6000, which is at least 4500, so the limit becomes
                                                // -1. With a total of 1500, the first page already
                                                // sets -1.
                                                if(friend_limit >= totalCount)
                                                    friend_limit = -1;
                                                else
                                                {
                                                    friend_offset += friend_limit;
                                                    if(friend_offset >= totalCount)
                                                        friend_limit = -1;
                                                }
                                                // The cursor is advanced before the callback runs,
                                                // so a getFriends call made from inside the callback
                                                // fetches the next page.
                                                callback.onKakaoCallbackSuccess(ret.toString());
                                            } catch (JSONException e) {
                                                callback.onKakaoCallbackFailure("{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
                                            }
                                        } else {
                                            // A failed invitable-friend request leaves the cursor
                                            // unchanged, so the next call retries the same page.
                                            CallFailure(callback, nonAppResult.getCode(), nonAppResult.getMessage());
                                        }
                                    }
                                });
                    }
                } else {
                    CallFailure(callback, appResult.getCode(), appResult.getMessage());
                }
            }
        });
    }


    /**
     * Returns one page of group chats as a JSON array of {chatId,title,imageUrl,memberCount},
     * caching each chat by its id string. The offset/limit cursor persists across calls like the
     * friend cursor, with page size 30.
     */
    @Override
    public void getChatRooms(final Callback.KakaoCallback callback) {
        // KGKakaoTalkGroupChat.loadGroupChats
        if (_chatRoomInfo == null) {
            // The first call starts the cursor at offset 0 with 30 rooms per page.
            chatrooms_offset = 0;
            chatrooms_limit = 30;
            _chatRoomInfo = new HashMap<String, KGKakaoTalkGroupChat>();
        }

        Log.d("libpatisdk", String.format("chatrooms_limit:%s",  chatrooms_limit));

        // Once every page has been delivered, the callback gets "[]" without any SDK request.
        if(chatrooms_limit == -1){
            JSONArray _empty = new JSONArray();
            Log.d("libpatisdk", String.format("limit zero result string :%s", _empty.toString()));
            callback.onKakaoCallbackSuccess(_empty.toString());
        }
        else {
            KGKakaoTalkGroupChat.loadGroupChats(chatrooms_offset, chatrooms_limit, new KGResultCallback<KGKakaoTalkGroupChat.KGKakaoTalkGroupChatsResponse>() {
                @Override
                public void onResult(KGResult<KGKakaoTalkGroupChat.KGKakaoTalkGroupChatsResponse> result) {
                    if (result.isSuccess()) {
                        KGKakaoTalkGroupChat.KGKakaoTalkGroupChatsResponse response = result.getContent();
                        JSONArray ret = new JSONArray();
                        int totalCount = response.getTotalCount();

                        try {
                            for (KGKakaoTalkGroupChat info : response.getGroupChats()) {
                                JSONObject chatInfo = new JSONObject();
                                // The id is stored as String.valueOf(getChatId()).
                                // sendMessageToChatRoom must receive this same text as its
                                // receiverID.
                                String chatId = String.valueOf(info.getChatId());
                                _chatRoomInfo.put(chatId, info);

                                chatInfo.put("chatId", chatId);
                                chatInfo.put("title", info.getTitle());
                                chatInfo.put("imageUrl", info.getThumbnailImageUrl());
                                chatInfo.put("memberCount", info.getMemberCount());

                                Log.e("libpatisdk", chatInfo.toString());
                                ret.put(chatInfo);
                            }
                            Log.d("libpatisdk", String.format("chat rooms totalCount: %s,  chatrooms_offset:%s, chatrooms_limit: %s", totalCount, chatrooms_offset, chatrooms_limit));

                            // With a total of 70, the pages are fetched at offsets 0, 30 and 60.
                            // The offset then becomes 90, which is at least 70, so the limit
                            // becomes -1. With a total of 30 or less, the first page ends paging.
                            if(chatrooms_limit >= totalCount)
                                chatrooms_limit = -1; // no more room
                            else
                            {
                                chatrooms_offset += chatrooms_limit;
                                if(chatrooms_offset >= totalCount)
                                    chatrooms_limit = -1; // no more room
                            }

                            // A page with no rooms is answered with "[]".
                            if (ret.length() == 0) {
                                JSONArray _empty = new JSONArray();
                                callback.onKakaoCallbackSuccess(_empty.toString());
                            } else
                                callback.onKakaoCallbackSuccess(ret.toString());
                        } catch (JSONException e) {
                            callback.onKakaoCallbackFailure("{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
                        }
                    } else {
                        // On failure the cursor does not move, so the same page is requested again
                        // next time.
                        CallFailure(callback, result.getCode(), result.getMessage());
                    }
                }
            });
        }
    }
    /**
     * Copies the metadata into string form for the SDK template arguments, using each value's
     * toString(). It drops only the key "imagePath"; every other entry is kept.
     */
    private final HashMap<String,String> convertHashMap(HashMap<String, Object> input)
    {
        HashMap<String,String> result = new HashMap<String,String>();

        Log.d("libpatisdk", String.format("convertHashMap input size : %d",input.size()));

        Iterator<Map.Entry<String, Object>> it = input.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<String, Object> elem = it.next();
            if(!"imagePath".equals(elem.getKey())) {
                Log.d("libpatisdk", String.format("convert hash", elem.getKey(), elem.getValue().toString()));
                result.put(elem.getKey(), elem.getValue().toString());
            }

        }
        return result;
    }

    /**
     * Sends a template message to a cached friend. The method is chosen by the friend's state:
     * registered friends get a game message, with an image when "image" is present, and others get
     * an invite message. All outcomes go to the given callback.
     */
    @Override
    public void sendLinkMessage(String receiverID, String templateId, HashMap<String, Object> linkMessageMetaInfo, final Callback.KakaoCallback callback) {
        // KGKakaoTalkMessage.sendGameMessage or sendInviteMessage

        Log.d("libpatisdk", String.format("receiverId:%s,tmplateId:%s", receiverID, templateId));
        // linkMessageMetaInfo is dereferenced here for logging, so it must not be null.
        Log.d("libpatisdk", String.format("linkMessageMetaInfo:%s ", linkMessageMetaInfo.toString()));


        // The receiver must already be cached by getFriends. Otherwise _friendInfo is null, or the
        // id is unknown, and -711 is reported.
        KGKakaoProfile fr = _friendInfo == null ? null : _friendInfo.get(receiverID);

        if (fr == null) {        // error process
            CallFailure(callback , -711, "wrong receiver id");
            return;
        }
        else {
            // isAppRegistered() decides between the game message and invite message SDK calls.
            if (fr.isAppRegistered()) {

                // The "image" entry, when present, must be a Bitmap because it is cast directly.
                // Its presence selects the bitmap overload of sendGameMessage.
                if (linkMessageMetaInfo.get("image") == null) {
                    KGKakaoTalkMessage.sendGameMessage(fr, templateId, convertHashMap(linkMessageMetaInfo), new KGResultCallback<Boolean>() {
                        @Override
                        public void onResult(KGResult<Boolean> result) {
                            if (result.isSuccess()) {
                                callback.onKakaoCallbackSuccess("");
                            } else {
                                String msg = "failed to send message. msg=" + result;
                                Log.d("libpatisdk", msg);
                                CallFailure(callback, result.getCode(), result.getMessage());
                            }
                        }
                    });
                }
                else {
                    KGKakaoTalkMessage.sendGameMessage(fr, templateId, (Bitmap) linkMessageMetaInfo.get("image"), convertHashMap(linkMessageMetaInfo), new KGResultCallback<Boolean>() {
                        @Override
                        public void onResult(KGResult<Boolean> result) {
                            if (result.isSuccess()) {
                                callback.onKakaoCallbackSuccess("");
                            } else {
                                String msg = "failed to send message. msg=" + result;
                                Log.d("libpatisdk", msg);
                                CallFailure(callback, result.getCode(), result.getMessage());
                            }
                        }
                    });
                }
            } else {

                // Friends not registered in the app get an invite built from the same template id
                // and converted metadata; any image is not sent.
                KGKakaoTalkMessage.sendInviteMessage(fr, templateId,  convertHashMap(linkMessageMetaInfo), new KGResultCallback<Boolean>() {
                    @Override
                    public void onResult(KGResult<Boolean> result) {
                        if (result.isSuccess()) {
                            callback.onKakaoCallbackSuccess("");
                        } else {
                            String msg = "failed to send message. msg=" + result;
                            Log.d("libpatisdk", msg);
                            CallFailure(callback, result.getCode(), result.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends a template message to a group chat cached by getChatRooms. The template arguments are
     * parsed from the linkMessageMetaInfo JSON string.
     */
    @Override
    public void sendMessageToChatRoom(final String receiverID, final String templateId, final String linkMessageMetaInfo, final Callback.KakaoCallback callback) {
        // KGKakaoTalkMessage.sendGroupChatMessage
        Log.d("libpatisdk", String.format("receiverId:%s,tmplateId:%s", receiverID, templateId));

        HashMap<String,String> meta = new HashMap<String, String>();

        String executeUrl;

        // Template arguments come from the optional "executeurl" string plus every key in the
        // optional "tag" object. A parse error empties them, and the message is still sent with no
        // arguments.
        try {
            Log.e("libpatisdk", "sendMessageToChatRoom  metainfo json parsing start: " + linkMessageMetaInfo);

            // For input {"executeurl":"a=1","tag":{"k":"v"}}, meta becomes {executeurl:"a=1",
            // k:"v"}. If the input is not valid JSON, the catch empties meta.
            JSONObject metainfo = new JSONObject(linkMessageMetaInfo);
            // optString with "" as the default returns an empty string for a missing key, so an
            // absent executeurl adds no entry.
            executeUrl = metainfo.optString("executeurl","");
            if(executeUrl != null) {
                if(!executeUrl.isEmpty())
                    meta.put("executeurl", executeUrl);
            }

            Log.e("libpatisdk", "sendMessageToChatRoom executeUrl string : " + executeUrl);

            JSONObject tags = metainfo.optJSONObject("tag");
            Log.e("libpatisdk", "sendMessageToChatRoom tag string  : "+ tags);

            if(tags != null)
            {
                Iterator<String> tag_iter = tags.keys();

                Log.e("libpatisdk", "sendMessageToChatRoom tag iterator in ");
                while (tag_iter.hasNext())
                {
                    final String k = tag_iter.next();
                    Log.e("libpatisdk", "tag iterator working:  "+ k);
                    // Tag keys are copied straight into meta, so a tag named "executeurl" replaces
                    // the value stored above.
                    final String v = tags.getString(k);
                    meta.put(k, v);
                }
                Log.e("libpatisdk", "sendMessageToChatRoom tag iterator end ");
            }

        } catch (JSONException e) {
            // Clearing also discards entries added before the failing step, so a partial parse
            // never leaks into the message.
            meta.clear();
            Log.e("libpatisdk", "meta info parse failed");
        }

        // The null cache means getChatRooms has never run in this instance. That case gets -999,
        // while an unknown id in a loaded cache gets -711.
        if (_chatRoomInfo == null) {        // error process
            CallFailure(callback , -999, "not load chatroom list");
            return;
        } else {
            KGKakaoTalkGroupChat chat = _chatRoomInfo.get(receiverID);
            if (chat == null) {        // error process
                CallFailure(callback , -711, "wrong receiver id");
                return;
            } else
                Log.d("libpatisdk", String.format("ChatId:%d,Title:%s", chat.getChatId(), chat.getTitle()));
            KGKakaoTalkMessage.sendGroupChatMessage(chat, templateId, meta,new KGResultCallback<Boolean>() {
                @Override
                public void onResult(KGResult<Boolean> result) {
                    if (result.isSuccess()) {
                        callback.onKakaoCallbackSuccess("");
                    } else {
                        String msg = "failed to send message. msg=" + result;
                        Log.d("libpatisdk", msg);
                        CallFailure(callback, result.getCode(), result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Blocks the send with -711 only when gameStatus is "OPEN_ANDROID_ONLY" and the cached
     * friend's talk OS is "ios". In every other case the call goes on to sendLinkMessage.
     */
    @Override
    public void sendInviteWithSupportedOS(String receiverID, String templateId, String gameStatus, HashMap<String, Object> linkMessageMetaInfo, final Callback.KakaoCallback callback) {
        KGKakaoProfile fr = _friendInfo == null ? null : _friendInfo.get(receiverID);
        // An unknown receiver passes this check and is then rejected by sendLinkMessage with
        // "wrong receiver id".
        if (gameStatus.equals("OPEN_ANDROID_ONLY") && fr != null && fr.getTalkOs().equals("ios")) {
            CallFailure(callback, -711, "not supported os");
            return;
        }
        sendLinkMessage(receiverID, templateId, linkMessageMetaInfo, callback);
    }


    /**
     * Sends a game message with a downscaled image file to a cached, app-registered friend. The
     * only template argument is the sender's nickname.
     */
    @Override
    public void sendMessageWithImage(String receiverID, String templateId, String imgPath, HashMap<String, Object> linkMessageMetaInfo, final Callback.KakaoCallback callback) {
        Log.d("libpatisdk", String.format("receiverId:%s,tmplateId:%s,imgPath:%s", receiverID, templateId, imgPath));

        KGKakaoProfile fr = _friendInfo == null ? null : _friendInfo.get(receiverID);
        // The checks run in order: receiver cached, receiver registered, then image path
        // non-empty. Each failure returns -711 with its own message before any file is read.
        if (fr == null) {        // error process
            CallFailure(callback , -711, "wrong receiver id");
            return;
        }
        else if (!fr.isAppRegistered()) {        // error process
            CallFailure(callback , -711, "not registered user");
            return;
        }

        if (imgPath == null || imgPath.isEmpty()) {        // error process
            CallFailure(callback , -711, "wrong image");
            return;
        }

        // The template arguments hold only "${sender_name}", set to the local player's nickname.
        // linkMessageMetaInfo is not read in this method.
        Map<String, String> args = new LinkedHashMap<>();
        KGLocalPlayer localplayer = KGLocalPlayer.getCurrentPlayer();
        KGIdpProfile idpprofile = localplayer.getIdpProfile();
        KGKakaoProfile prof = (KGKakaoProfile)idpprofile;
        String nickname = prof.getNickname();
        args.put("${sender_name}", nickname);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first decode reads only the image dimensions, without allocating pixels, so the
        // sample size can be picked before the real decode.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, bitmapOptions);
        int imageHeight = bitmapOptions.outHeight;
        int imageWidth = bitmapOptions.outWidth;

        // halve the sample size until neither side exceeds 640px
        int scale = 1;
        // For 3000x2000 the scale goes 1, 2, 4, 8: at 8 the result is 375x250, within 640 on both
        // sides. An unreadable file leaves the dimensions at -1, so the loop does not run.
        while (imageHeight/scale > 640 || imageWidth/scale > 640) {
            scale *= 2;
        }
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = scale;

        // inSampleSize is a power of two, so the decoder keeps every scale-th pixel in each
        // direction, giving about imageWidth/scale by imageHeight/scale.
        Bitmap resized = BitmapFactory.decodeFile(imgPath, bitmapOptions);

        // A null bitmap means the file could not be decoded, and that is reported as "wrong
        // image".
        if (resized == null) {        // error process
            CallFailure(callback , -711, "wrong image");
            return;
        }

        KGKakaoTalkMessage.sendGameMessage(fr, templateId, resized, args, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                if (result.isSuccess()) {
                    callback.onKakaoCallbackSuccess("");
                } else {
                    String msg = "failed to send message. msg=" + result;
                    Log.d("libpatisdk", msg);
                    CallFailure(callback, result.getCode(), result.getMessage());
                }
            }
        });
    }


    /**
     * Purchases are not supported in this version, so there is nothing to prepare.
     */
    @Override
    public void onPurchaseCallbackReady() {

    }

    /**
     * The login callback waiting for a result. It is non-null only between login() and the first
     * success or failure report.
     */
    private Callback.KakaoCallback _curLoginCallback;
    /**
     * Cash products, payment and story posting always fail at once with code -999 in this version.
     */
    @Override
    public void retrieveCashProducts(JSONObject products, final Callback.GetCashProducts callback) {
        callback.onFailure("-999", "{ \"errorCode\":-999, \"errorMsg\":\"invalid api on this pati sdk version\", \"otherInfos\":{} }", null);
    }

    @Override
    public void requestPayment(final String pid, final String paymentSN, final Callback.PurchaseCashProductFailure callback) {
        callback.onFailure("-999", "{ \"errorCode\":-999, \"errorMsg\":\"invalid api on this pati sdk version\", \"otherInfos\":{} }", null);
    }

    @Override
    public void postKakaoStory(String bitmapPath, String message, final Callback.KakaoCallback callback) {
        callback.onKakaoCallbackFailure("{ \"errorCode\":-999, \"errorMsg\":\"invalid api on this pati sdk version\", \"otherInfos\":{} }");
    }

    @Override
    public void showKakaoMessageBlockDialog(final Callback.KakaoCallback callback) {
        // Opens the SDK's allow-message settings view on the Activity. The callback receives "" on
        // success or the SDK's code and message on failure.
        KGKakaoTalkMessage.showAllowMessageSettingView((Activity) _context, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                if (result.isSuccess()) {
                    callback.onKakaoCallbackSuccess("");
                }
                else
                {
                    String msg = "failed to show block dialog. msg=" + result;
                    Log.d("libpatisdk", msg);
                    CallFailure(callback, result.getCode(), result.getMessage());
                }
            }
        });
    }

    private ProgressDialog progressDialog;
}
