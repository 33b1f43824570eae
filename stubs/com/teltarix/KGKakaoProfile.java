/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

import java.util.ArrayList;
import java.util.List;

public class KGKakaoProfile extends KGIdpProfile {
	/** The signed-in player's Kakao friends who may be invited, put there by a test's own call. */
	public static final List<KGKakaoProfile> invitableFriends = new ArrayList<KGKakaoProfile>();

	private final long serviceUserId;
	private final String uuid;
	private final String nickname;
	private final String thumbnailImageUrl;
	private final boolean allowedMessage;
	private final boolean appRegistered;
	private final String talkOs;

	public KGKakaoProfile(String idpUserId, long serviceUserId, String uuid, String nickname, String thumbnailImageUrl,
			boolean allowedMessage, boolean appRegistered, String talkOs) {
		super(KGIdpCode.Kakao, idpUserId);
		this.serviceUserId = serviceUserId;
		this.uuid = uuid;
		this.nickname = nickname;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.allowedMessage = allowedMessage;
		this.appRegistered = appRegistered;
		this.talkOs = talkOs;
	}

	public long getServiceUserId() {
		return serviceUserId;
	}

	public String getUUID() {
		return uuid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public boolean isAllowedMessage() {
		return allowedMessage;
	}

	public boolean isAppRegistered() {
		return appRegistered;
	}

	public String getTalkOs() {
		return talkOs;
	}

	public static class KGKakaoFriendsResponse {
		private final int totalCount;
		private final List<KGKakaoProfile> friendList;

		KGKakaoFriendsResponse(int totalCount, List<KGKakaoProfile> friendList) {
			this.totalCount = totalCount;
			this.friendList = friendList;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public List<KGKakaoProfile> getFriendList() {
			return friendList;
		}
	}

	public static void loadRecommendedInvitableFriendProfiles(int offset, int limit, KGResultCallback<KGKakaoFriendsResponse> callback) {
		if (KGResult.answerIfLoggedIn(callback)) {
			KGResult.success(callback, new KGKakaoFriendsResponse(invitableFriends.size(), KGResult.page(invitableFriends, offset, limit)));
		}
	}
}
