/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

public class KGIdpProfile {
	public enum KGIdpCode {
		Kakao
	}

	final KGIdpCode idpCode;
	private final String idpUserId;

	KGIdpProfile(KGIdpCode idpCode, String idpUserId) {
		this.idpCode = idpCode;
		this.idpUserId = idpUserId;
	}

	public String getIdpUserId() {
		return idpUserId;
	}
}
