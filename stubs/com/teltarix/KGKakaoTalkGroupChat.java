/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

import java.util.ArrayList;
import java.util.List;

public class KGKakaoTalkGroupChat {
	/** The signed-in player's KakaoTalk group chats, put there by a test's own call. */
	public static final List<KGKakaoTalkGroupChat> groupChats = new ArrayList<KGKakaoTalkGroupChat>();

	private final long chatId;
	private final String title;
	private final String thumbnailImageUrl;
	private final int memberCount;

	public KGKakaoTalkGroupChat(long chatId, String title, String thumbnailImageUrl, int memberCount) {
		this.chatId = chatId;
		this.title = title;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.memberCount = memberCount;
	}

	public long getChatId() {
		return chatId;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public static class KGKakaoTalkGroupChatsResponse {
		private final int totalCount;
		private final List<KGKakaoTalkGroupChat> groupChats;

		KGKakaoTalkGroupChatsResponse(int totalCount, List<KGKakaoTalkGroupChat> groupChats) {
			this.totalCount = totalCount;
			this.groupChats = groupChats;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public List<KGKakaoTalkGroupChat> getGroupChats() {
			return groupChats;
		}
	}

	public static void loadGroupChats(int offset, int limit, KGResultCallback<KGKakaoTalkGroupChatsResponse> callback) {
		if (KGResult.answerIfLoggedIn(callback)) {
			KGResult.success(callback, new KGKakaoTalkGroupChatsResponse(groupChats.size(), KGResult.page(groupChats, offset, limit)));
		}
	}
}
