/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

import java.util.ArrayList;
import java.util.List;

public class KGPlayer {
	/** The signed-in player's friends who play the game, put there by a test's own call. */
	public static final List<KGPlayer> friends = new ArrayList<KGPlayer>();

	private final String playerId;
	private final KGIdpProfile idpProfile;

	public KGPlayer(String playerId, KGIdpProfile idpProfile) {
		this.playerId = playerId;
		this.idpProfile = idpProfile;
	}

	public String getPlayerId() {
		return playerId;
	}

	public KGIdpProfile getIdpProfile() {
		return idpProfile;
	}

	public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
		if (KGResult.answerIfLoggedIn(callback))
			KGResult.success(callback, new ArrayList<KGPlayer>(friends));
	}
}
