/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

public class KGLocalPlayer extends KGPlayer {
	public KGLocalPlayer(String playerId, KGKakaoProfile profile) {
		super(playerId, profile);
	}

	public static KGLocalPlayer getCurrentPlayer() {
		return KGSession.currentPlayer;
	}
}
